/* Stand-in for the host's background task: work done off the event thread, with cancel checks and end listeners. */
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public abstract class RaptorTask<T> implements IRaptorTaskProgressUpdater {
    private final String m_name;
    private final IRaptorTaskRunMode m_mode;
    private final RaptorTaskDescriptor m_descriptor = new RaptorTaskDescriptor(this);
    private final CountDownLatch m_done = new CountDownLatch(1);
    private volatile boolean m_cancellable;
    private volatile boolean m_cancelled;
    private volatile T m_result;
    private volatile Throwable m_exception;

    public RaptorTask(String name, boolean cancellable, IRaptorTaskRunMode mode) {
        m_name = name;
        m_cancellable = cancellable;
        m_mode = mode;
    }

    public RaptorTask(String name, boolean cancellable) {
        this(name, cancellable, IRaptorTaskRunMode.NO_GUI);
    }

    protected abstract T doWork() throws TaskException;

    public String getName() {
        return m_name;
    }

    public IRaptorTaskRunMode getRunMode() {
        return m_mode;
    }

    @Override
    public RaptorTaskDescriptor getDescriptor() {
        return m_descriptor;
    }

    public void setCancellable(boolean cancellable) {
        m_cancellable = cancellable;
    }

    public boolean isCancellable() {
        return m_cancellable;
    }

    /** Whether the user may pause the task; the stand-in offers no pause. */
    public void setPausable(boolean pausable) {
    }

    public boolean cancel() {
        if (m_cancellable) {
            m_cancelled = true;
        }
        return m_cancelled;
    }

    public boolean isCancelled() {
        return m_cancelled;
    }

    /** Throws when the task was cancelled, so that work stops. */
    protected void checkCanProceed() throws ExecutionException {
        if (m_cancelled) {
            throw new ExecutionException(new CancellationException(m_name));
        }
    }

    public void setMessage(String message) {
        m_descriptor.setMessage(message);
    }

    public void setProgress(int progress) {
        m_descriptor.setProgress(progress);
    }

    public T getResult() {
        return m_result;
    }

    public Throwable getException() {
        return m_exception;
    }

    /** Waits until the task has ended and returns its result. */
    public T get() throws ExecutionException, InterruptedException {
        m_done.await();
        if (m_exception != null) {
            throw new ExecutionException(m_exception);
        }
        return m_result;
    }

    /** Runs the work on the calling thread and tells the listeners how it ended. */
    void run() {
        RaptorTaskEvent event;
        try {
            m_result = doWork();
            event = new RaptorTaskEvent(m_descriptor, null);
        } catch (Throwable t) {
            m_exception = t;
            event = new RaptorTaskEvent(m_descriptor, t);
        }
        m_done.countDown();
        for (RaptorTaskListener l : m_descriptor.getListeners()) {
            if (m_cancelled) {
                l.taskCancelled(event);
            } else if (m_exception != null) {
                l.taskFailed(event);
            } else {
                l.taskFinished(event);
            }
        }
    }
}
