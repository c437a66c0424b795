/*
 * Grants a system privilege, picked from a query-fed combo box, to the selected user, with an
 * optional WITH ADMIN OPTION.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class GrantSysPrivAction extends ActionDialog {
    
    /**
     * These keys link each control to the value getScript reads back.
     */
    private static final String  PRIVNAME  = "PrivName"; //$NON-NLS-1$
    private static final String  ADMIN     = "Admin"; //$NON-NLS-1$

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("GRANT_SYS_PRIV_TITLE"); //$NON-NLS-1$
    }

    @Override
    protected List<ActionControl> createControls(Connection conn) {
        String userName = getObjectName();

        HashMap map = new HashMap();
        map.put("NAME",userName); //$NON-NLS-1$
        // The choices come from the getGrantableSysPrivs query, with NAME bound to the user.
        SqlComboBoxActionControl privName = new SqlComboBoxActionControl(PRIVNAME, 
        		DbaNavigatorResources.getString("SYS_PRIV_NAME_LABEL"), conn, getQuery(conn, "getGrantableSysPrivs"), map, null); //$NON-NLS-1$

        // Starts unchecked, so the admin option is opt-in.
        BooleanCheckBoxActionControl admin = new BooleanCheckBoxActionControl(ADMIN, 
        		DbaNavigatorResources.getString("SYS_PRIV_IS_ADMIN_LABEL"), false); //$NON-NLS-1$

        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(privName);
        controls.add(admin);
        return controls;
    }

    @Override
    protected String getScript(Values values) {
        StringBuffer sb = new StringBuffer();
        sb.append("GRANT ");
        // Added unquoted, because system privilege names such as CREATE SESSION are multi-word
        // keywords, not identifiers.
        sb.append(values.get(PRIVNAME));
        sb.append(" TO \"");
        sb.append(getObjectName());
        sb.append("\"");
        // parseBoolean gives false for null or any text other than "true" in any case, so the
        // admin clause appears only when the box value is true.
        if (Boolean.parseBoolean(values.get(ADMIN))) {
            sb.append("\nWITH ADMIN OPTION");
        }
        return sb.toString();
    }

    
    
}
