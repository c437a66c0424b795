/*
 * Builds a dialog that revokes the selected consumer group's switch privilege from a user.
 * createControls offers a single combo filled by the getRemovableUsers query, with the group name
 * passed as NAME. getScript emits one REVOKE_SWITCH_CONSUMER_GROUP call in a PL/SQL block. Unlike
 * the grant dialog there is no grant option check box, since the revoke call here passes only the
 * grantee and the group.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroups;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class RemoveUserAction extends ActionDialog {
    private static final String USERNAME = "UserName";


    protected String getTitle() {
        return DbaNavigatorResources.getString("REMOVE_USER_TITLE");
    }

    protected List<ActionControl> createControls(Connection conn) {
        String gname = getObjectName();

        HashMap<String,String> args = new HashMap<String,String>();
        args.put("NAME", gname);

        SqlComboBoxActionControl userNameCombo = 
            new SqlComboBoxActionControl(USERNAME, 
                                         DbaNavigatorResources.getString("USER_NAME_LABEL"), 
                                         conn, 
                                         getQuery(conn, "getRemovableUsers"), 
                                         args, 
                                         null);

        ArrayList<ActionControl> results = new ArrayList<ActionControl>();
        results.add(userNameCombo);
        return results;
    }

    protected String getScript(Values vals) {
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN\n");
        sb.append ("    DBMS_RESOURCE_MANAGER_PRIVS.REVOKE_SWITCH_CONSUMER_GROUP(\n");
        String userName = vals.get(USERNAME);
        // A null selection becomes an empty string, so the grantee literal is '""' rather than the
        // text null.
        if (userName == null) {
            userName = "";
        }
        sb.append ("        '\"").append(userName).append("\"',\n");
        sb.append ("        '").append(getObjectName()).append("');\n");
        sb.append("END;");
        return sb.toString();
    }
}
