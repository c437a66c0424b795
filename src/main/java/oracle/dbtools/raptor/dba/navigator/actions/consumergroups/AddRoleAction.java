/*
 * Builds a dialog that grants the selected consumer group's switch privilege to a role.
 * createControls offers one combo box filled by the getAddableRoles query, and getScript turns the
 * chosen role into a PL/SQL block that calls GRANT_SWITCH_CONSUMER_GROUP.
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

public class AddRoleAction extends ActionDialog {
    private static final String ROLENAME = "RoleName";

    protected String getTitle() {
        return DbaNavigatorResources.getString("ADD_ROLE_TITLE");
    }

    protected List<ActionControl> createControls(Connection conn) {
        String gname = getObjectName();

        // The combo's query receives the current group name under the key NAME.
        HashMap<String,String> args = new HashMap<String,String>();
        args.put("NAME", gname);

        SqlComboBoxActionControl roleNameCombo = 
            new SqlComboBoxActionControl(ROLENAME,
                                         DbaNavigatorResources.getString("ROLE_NAME_LABEL"), 
                                         conn, 
                                         getQuery(conn, "getAddableRoles"), 
                                         args, 
                                         null);

        ArrayList<ActionControl> results = new ArrayList<ActionControl>();
        results.add(roleNameCombo);

        return results;
    }

    protected String getScript(Values vals) {
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN\n");
        sb.append ("    DBMS_RESOURCE_MANAGER_PRIVS.GRANT_SWITCH_CONSUMER_GROUP(\n");
        // The role is wrapped in double quotes inside the single-quoted literal, so role HR_ROLE
        // is sent as '"HR_ROLE"'. A null value would be appended as the text null.
        sb.append ("        '\"").append(vals.get(ROLENAME)).append("\"',\n");
        sb.append ("        '").append(getObjectName()).append("',\n");
        // FALSE is always passed as the third argument, so roles are granted without the grant
        // option, unlike the user dialog, which lets the user choose.
        sb.append ("        FALSE);\n");
        sb.append("END;");
        return sb.toString();
    }
}
