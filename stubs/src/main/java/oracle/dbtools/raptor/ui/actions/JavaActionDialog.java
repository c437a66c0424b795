/*
 * Stand-in for the host's action dialog whose Apply runs Java code instead of a script: the controls in a form as
 * in ActionDialog; Apply calls doAction, which starts its own work, and closes the dialog.
 */
package oracle.dbtools.raptor.ui.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;

public abstract class JavaActionDialog extends ActionDialog {
    protected abstract void doAction(ActionContext context);

    /** The object action of the display the dialog was opened from; none for the navigator's actions. */
    protected ObjectAction getObjectAction() {
        return null;
    }

    @Override
    protected String getScript(Values values) {
        return "-- " + getTitle() + ": runs as a background task";
    }

    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new ScriptProcessor() {
            @Override
            public void processScript(ScriptProcessorContext context) {
                doAction(new ActionContext());
            }

            @Override
            public String getScriptEditorTabName() {
                return "Details";
            }

            @Override
            public boolean isCancellable() {
                return false;
            }

            @Override
            public String getSuccessMessage() {
                return getTitle() + " started.";
            }

            @Override
            public String getFailureMessage(Exception e) {
                return getTitle() + " failed:\n" + e.getMessage();
            }
        };
    }
}
