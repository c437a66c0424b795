/*
 * Builds a dialog that grants the selected consumer group's switch privilege to a user, optionally
 * with grant option. createControls returns a user combo filled by the getAddableUsers query, with
 * the group name passed as NAME, followed by a check box that starts unchecked. getScript reads
 * both values back by their keys and emits one GRANT_SWITCH_CONSUMER_GROUP call in a PL/SQL block.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroups;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class AddUserAction extends ActionDialog {
    /**
     * These keys tie each control to the value getScript later reads, so a rename must change both
     * sides.
     */
    private static final String USERNAME = "UserName";
    private static final String ADMIN    = "Admin";

    protected String getTitle() {
        return DbaNavigatorResources.getString("ADD_USER_TITLE");
    }

    protected List<ActionControl> createControls(Connection conn) {
        String gname = getObjectName();

        HashMap<String,String> args = new HashMap<String,String>();
        args.put("NAME", gname);

        SqlComboBoxActionControl userNameCombo = 
            new SqlComboBoxActionControl(USERNAME,
                                         DbaNavigatorResources.getString("USER_NAME_LABEL"), 
                                         conn, 
                                         getQuery(conn, "getAddableUsers"), 
                                         args, 
                                         null);

        BooleanCheckBoxActionControl adminBox = 
            new BooleanCheckBoxActionControl(ADMIN,
                                             DbaNavigatorResources.getString("GRANT_OPTION_LABEL"),
                                             false);

        ArrayList<ActionControl> results = new ArrayList<ActionControl>();
        results.add(userNameCombo);
        results.add(adminBox);
        return results;
    }

    protected String getScript(Values vals) {
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN\n");
        sb.append ("    DBMS_RESOURCE_MANAGER_PRIVS.GRANT_SWITCH_CONSUMER_GROUP(\n");
        sb.append ("        '\"").append(vals.get(USERNAME)).append("\"',\n");
        sb.append ("        '").append(getObjectName());
        // Boolean.parseBoolean is true only for the text true, in any case. An unchecked box, null
        // or any other text produces FALSE, so the grant defaults to no grant option.
        if (Boolean.parseBoolean(vals.get(ADMIN))) {
            sb.append("',\n        TRUE);\n");
        } else {
            sb.append("',\n        FALSE);\n");
        }
        sb.append ("END;");
        return sb.toString();
    }
}
