/* Stand-in for the host's task that queries in the background and then updates a control (its id) on the event thread. */
package oracle.dbtools.raptor.backgroundTask.utils;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

public abstract class DeferUIOperationTask extends DatabaseQueryTask<Object> {
    public DeferUIOperationTask(String controlId) {
        super(controlId, IRaptorTaskRunMode.NO_GUI, false, false);
        getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(DeferUIOperationTask.this::invokeLater);
            }
        });
    }

    /** Updates the control with what doWork found; called on the event thread. */
    protected abstract void invokeLater();
}
