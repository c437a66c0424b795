/* Stand-in for the host's task descriptor: name, run mode, message, progress, listeners. */
package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RaptorTaskDescriptor {
    private final RaptorTask<?> m_task;
    private final List<RaptorTaskListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile String m_message;
    private volatile int m_progress;

    RaptorTaskDescriptor(RaptorTask<?> task) {
        m_task = task;
    }

    public void addListener(RaptorTaskListener listener) {
        m_listeners.add(listener);
    }

    List<RaptorTaskListener> getListeners() {
        return m_listeners;
    }

    public String getName() {
        return m_task.getName();
    }

    public IRaptorTaskRunMode getType() {
        return m_task.getRunMode();
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }

    public void setProgress(int progress) {
        m_progress = progress;
    }

    public int getProgress() {
        return m_progress;
    }

    /** How the task stands. */
    public enum Status {
        RUNNING("Running"), FINISHED("Finished"), FAILED("Failed"), CANCELLED("Cancelled");

        private final String m_value;

        Status(String value) {
            m_value = value;
        }

        public String value() {
            return m_value;
        }
    }

    public Status getStatus() {
        return m_task.isCancelled() ? Status.CANCELLED : !m_task.isDone() ? Status.RUNNING
             : m_task.getException() != null ? Status.FAILED : Status.FINISHED;
    }

    public boolean isCancelled() {
        return m_task.isCancelled();
    }
}
