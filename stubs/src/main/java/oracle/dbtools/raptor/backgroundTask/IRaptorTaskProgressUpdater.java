/* Stand-in for the host's view of a running task that work code reports progress to. */
package oracle.dbtools.raptor.backgroundTask;

public interface IRaptorTaskProgressUpdater {
    RaptorTaskDescriptor getDescriptor();

    /** Throws when the task was cancelled, so that work stops. */
    void checkCanProceed() throws java.util.concurrent.ExecutionException;
}
