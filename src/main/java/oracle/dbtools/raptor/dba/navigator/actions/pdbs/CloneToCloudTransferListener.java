package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

/**
 * Listens to the transfer task of a clone to the cloud: marks the transfer as done, and records a failure on the
 * owning action.
 */
class CloneToCloudTransferListener extends RaptorTaskAdapter {
  /**
   * The action this listener marks when the transfer fails or ends.
   */
  private final CloneToCloudActionClosure closure;

  CloneToCloudTransferListener(CloneToCloudActionClosure closure) {
    this.closure = closure;
  }

  @Override
  public void taskFailed(RaptorTaskEvent event) {
    // A failure sets the error flags and cleans up before the transfer is marked done. done()
    // still runs when the event carries no throwable.
    closure.action.sftpError = true;
    closure.action.cleanUp();
    closure.action._error = true;
    Throwable thrown = event.getThrowable();
    if (thrown != null) {
      closure.setMessage(thrown.getMessage());
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, thrown.getMessage(), thrown);
    }
    done();
  }

  @Override
  public void taskFinished(RaptorTaskEvent event) {
    done();
  }

  /**
   * Both failure and finish end here, so transferTaskDone is set however the task ends.
   */
  private void done() {
    closure.action.transferTaskDone = true;
  }
}
