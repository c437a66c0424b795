/*
 * Builds the script that marks the selected user's password as expired.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class ExpirePasswordAction extends ObjectOperationDialog {
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("EXPIRE_PASSWORD_TITLE");
    }

    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("USER_NAME_LABEL");
    }

    @Override
    protected String getScript(Values values) {
        StringBuffer sb = new StringBuffer();
        // The name is quoted, so it is matched with its exact case.
        sb.append("ALTER USER \"");
        sb.append(getObjectName());
        sb.append("\" PASSWORD EXPIRE");
        return sb.toString();
    }
}
