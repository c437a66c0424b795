/*
 * Stand-in for the host's user and role dialogs: a plain dialog with the name and a password, whose script
 * creates or alters the user or role; after it ran, the caller's post-process refreshes the navigator.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.DBObject;

public abstract class SubjectDialog {
    public enum Operation {
        CREATE, EDIT
    }

    /** USER or ROLE. */
    protected abstract String getKeyword();

    /** The script of the dialog for the name and password (an empty password leaves it unchanged on edit). */
    protected abstract String getScript(Operation op, String name, String password);

    public void showDialog(final Operation op, Connection conn, DBObject dbObject,
                           final ObjectActionController.ObjectActionPostProcess postProcess) {
        final String name = op == Operation.EDIT ? dbObject.getLabel() : "";
        ActionDialog dialog = new ActionDialog() {
            @Override
            protected String getTitle() {
                return (op == Operation.CREATE ? "Create " : "Edit ") + getKeyword().charAt(0)
                       + getKeyword().substring(1).toLowerCase();
            }

            @Override
            protected List<ActionControl> createControls(Connection c) {
                List<ActionControl> controls = new ArrayList<>();
                TextBoxActionControl nameCtl = new TextBoxActionControl("Name", "Name:", name);
                nameCtl.setEditable(op == Operation.CREATE);
                controls.add(nameCtl);
                controls.add(new TextBoxActionControl("Password", "Password:", ""));
                return controls;
            }

            @Override
            protected String getScript(Values values) {
                return SubjectDialog.this.getScript(op, values.get("Name"), values.get("Password"));
            }
        };
        dialog.setDBObject(dbObject);
        dialog.launch(postProcess::postProcess);
    }
}
