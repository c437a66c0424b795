/* Stand-in for the host's listener of a background task's end. */
package oracle.dbtools.raptor.backgroundTask;

public interface RaptorTaskListener {
    void taskFinished(RaptorTaskEvent event);

    void taskFailed(RaptorTaskEvent event);

    void taskCancelled(RaptorTaskEvent event);
}
