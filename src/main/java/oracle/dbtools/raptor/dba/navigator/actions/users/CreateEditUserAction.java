/*
 * Menu action that opens the user dialog to create or edit a database user, with the operation
 * taken from the argument string stored by setArgs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import java.sql.Connection;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.dialogs.security.SubjectDialog;
import oracle.dbtools.raptor.dialogs.security.UserDialog;
import oracle.dbtools.raptor.utils.DBObject;

public class CreateEditUserAction extends AbstractMenuAction{
    private String _args;

    @Override
    public void launch() {
        UserDialog dialog = new UserDialog();
        try {
            Connection conn = getDBObject().getConnection();
            DBObject dbObj = getDBObject();
            ObjectActionController.ObjectActionPostProcess processor = ObjectActionController.getPostProcessCallback(getObjectAction(), dbObj);
            // The refresh block is set before the dialog opens, and the post-process callback is
            // handed to the dialog.
            setBlockOACRefresh(true);
			// setArgs must run before launch; null or unknown text makes valueOf throw, and warn
			// reports it instead of showing the dialog.
			dialog.showDialog(SubjectDialog.Operation.valueOf(_args), conn, getDBObject(), processor);
        } catch (Exception e) {
            warn(e);
        }
    }

    public void setArgs(String arg) {
        _args = arg;
    }
}
