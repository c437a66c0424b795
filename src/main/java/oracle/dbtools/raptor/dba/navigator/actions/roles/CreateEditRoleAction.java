/*
 * Opens the role dialog for the selected navigator object, handing it the object's connection, the
 * object itself and a post-process callback built from the current object action. The dialog mode
 * comes from the string given to setArgs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.roles;

import java.sql.Connection;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.dialogs.security.RoleDialog;
import oracle.dbtools.raptor.dialogs.security.SubjectDialog;
import oracle.dbtools.raptor.utils.DBObject;

public class CreateEditRoleAction extends AbstractMenuAction {
    private String _args;
    
    public CreateEditRoleAction() {
        super();
    }
    
    public void launch() {
        RoleDialog dialog = new RoleDialog();
        try {
            Connection conn = this.getDBObject().getConnection();
            DBObject dbObj = this.getDBObject();
            ObjectActionController.ObjectActionPostProcess objectActionController =   ObjectActionController.getPostProcessCallback(getObjectAction(), dbObj);
            setBlockOACRefresh(true);
            // valueOf throws for a null argument or one that names no Operation constant, and that
            // exception ends in the catch below, which passes it to warn.
            dialog.showDialog(SubjectDialog.Operation.valueOf(this._args), conn, dbObj, objectActionController);
        } catch (Exception e) {
            warn(e);
        }
    }

    public void setArgs(String args) {
        this._args = args;
    }
}
