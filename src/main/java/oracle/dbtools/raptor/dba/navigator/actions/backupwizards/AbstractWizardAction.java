/*
 * Launch creates a fresh model, puts it in a new TraversableContext under
 * AbstractWizardPanel.MODEL and runs the FSM wizard over the main window. Only when runWizard
 * returns true does it create a MODAL RaptorTask whose doWork calls commitActionTask with the
 * model and a shared TaskResult. When the task finishes, showResult runs through invokeLater and
 * reports the result's message. Subclasses supply the title, image, page state machine, model and
 * commit step, and may add cancellation handling.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.awt.Image;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.FSMWizard;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * A navigator action that runs a wizard over a model of type M: the wizard's pages (AbstractWizardPanels) edit the
 * model, and Finish commits it in a background task, after which the user is told the task's result.
 */
public abstract class AbstractWizardAction<M> extends AbstractMenuAction {

    public abstract String getTitle();

    protected abstract Image getImage();

    protected abstract FSMBuilder createFSMBuilder();

    protected abstract M createModel();

    /**
     * Runs inside the task's doWork. It reports back by filling result, whose message showResult
     * then displays.
     */
    protected abstract void commitActionTask(M model, TaskResult result);

    /**
     * Called from the task's cancel before the default cancellation; empty by default.
     */
    protected void cancelActionTask(M model) {
    }

    protected boolean isActionTaskCancellable() {
        // Passed to the RaptorTask constructor together with the title and MODAL mode.
        return false;
    }

    /**
     * The connection of the node the action runs on.
     */
    protected Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(getDBObject().getConnectionName());
        } catch (DBException e) {
            // Wraps a failed lookup in an unchecked exception, so callers need no DBException
            // handling.
            throw new IllegalStateException(e);
        }
    }

    public void launch() {
        final M model = createModel();
        TraversableContext context = new TraversableContext();
        context.put(AbstractWizardPanel.MODEL, model);
        // A false result ends the action without creating the task.
        if (!new FSMWizard(createFSMBuilder(), getTitle(), getImage()).runWizard(Ide.getMainWindow(), context)) {
            return;
        }
        // Created before the task so that doWork and the finish listener share the same instance.
        final TaskResult result = new TaskResult();
        RaptorTask<Void> task = new RaptorTask<Void>(getTitle(), isActionTaskCancellable(), IRaptorTaskRunMode.MODAL) {
            protected Void doWork() throws TaskException {
                commitActionTask(model, result);
                return null;
            }

            public boolean cancel() {
                cancelActionTask(model);
                return super.cancel();
            }
        };
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFinished(RaptorTaskEvent event) {
                // Shows the dialog through invokeLater so it is created on the Swing event
                // dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showResult(result);
                    }
                });
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    private void showResult(TaskResult result) {
        // A null message means there is nothing to report. Otherwise status true shows an
        // information dialog and false an error dialog.
        if (result.getMessage() == null) {
            return;
        }
        if (result.getStatus()) {
            MessageDialog.information(Ide.getMainWindow(), result.getMessage(), getTitle(), null);
        } else {
            MessageDialog.error(Ide.getMainWindow(), result.getMessage(), getTitle(), null);
        }
    }
}
