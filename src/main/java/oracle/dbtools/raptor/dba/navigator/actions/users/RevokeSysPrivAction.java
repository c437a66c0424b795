/*
 * Builds a REVOKE script that takes a system privilege, named by the node's object, away from the
 * user in the USERNAME property.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class RevokeSysPrivAction extends ObjectOperationDialog {
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("REVOKE_SYS_PRIV_TITLE");
    }

    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("SYS_PRIV_NAME_LABEL");
    }

    @Override
    protected String getScript(Values values) {
        StringBuffer sb = new StringBuffer();
        sb.append("REVOKE ");
        // The privilege is added unquoted because it is a keyword phrase; only the user name is
        // quoted.
        sb.append(getObjectName());
        sb.append("\nFROM \"");
        sb.append(getProperty("USERNAME"));
        sb.append("\"");
        return sb.toString();
    }
}
