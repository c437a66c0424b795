/* Stand-in for the host's base of action dialogs: the kind of dialog (an action to apply, or a view to close). */
package oracle.dbtools.raptor.ui.actions;

public abstract class AbstractActionDialog {
    public enum DialogType {
        ACTION, VIEW
    }

    protected DialogType getDialogType() {
        return DialogType.ACTION;
    }

    /** Whether the controls' form scrolls when it is larger than the dialog. */
    protected boolean shouldScrollEditPane() {
        return true;
    }
}
