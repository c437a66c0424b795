/* Stand-in for the host's empty task listener. */
package oracle.dbtools.raptor.backgroundTask;

public class RaptorTaskAdapter implements RaptorTaskListener {
    @Override
    public void taskFinished(RaptorTaskEvent event) {
    }

    @Override
    public void taskFailed(RaptorTaskEvent event) {
    }

    @Override
    public void taskCancelled(RaptorTaskEvent event) {
    }
}
