/* Stand-in for the host's action dialog on the database as a whole: a confirmation with the script. */
package oracle.dbtools.raptor.ui.actions;

public abstract class GlobalOperationDialog extends ActionDialog {
}
