/* Stand-in for the host's task event: the task's descriptor and, for a failure, what was thrown. */
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskEvent {
    private final RaptorTaskDescriptor m_descriptor;
    private final Throwable m_throwable;

    public RaptorTaskEvent(RaptorTaskDescriptor descriptor, Throwable throwable) {
        m_descriptor = descriptor;
        m_throwable = throwable;
    }

    public RaptorTaskDescriptor getTaskDescriptor() {
        return m_descriptor;
    }

    public Throwable getThrowable() {
        return m_throwable;
    }
}
