/*
 * Grants a chosen role to the selected user, optionally WITH ADMIN OPTION, and rewrites the user's
 * DEFAULT ROLE list. createControls loads the user's current default roles into _defaultRoles
 * before building the controls. getScript later lists those roles together with the new one, so
 * createControls must run first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class GrantRoleAction extends ActionDialog {

    private static final String  ROLENAME  = "RoleName"; //$NON-NLS-1$
    private static final String  ADMIN     = "Admin"; //$NON-NLS-1$
    private static final String  DEFAULT   = "Default"; //$NON-NLS-1$
    /**
     * Filled by loadDefaultRoles and read by getScript to restate the roles the user already has
     * as defaults.
     */
    private ArrayList<String>    _defaultRoles = new ArrayList<String>();

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("GRANT_ROLE_TITLE"); //$NON-NLS-1$
    }

    @Override
    protected List<ActionControl> createControls(Connection conn) {
        String userName = getObjectName();
        
        // Loaded before the controls are built so that getScript can rely on the list.
        loadDefaultRoles(conn, userName);
        
        HashMap map = new HashMap();
        map.put("NAME",userName); //$NON-NLS-1$
        // The role choices come from the getGrantableRoles query, with NAME bound to the user.
        SqlComboBoxActionControl roleName = new SqlComboBoxActionControl(ROLENAME, 
        		DbaNavigatorResources.getString("ROLE_NAME_LABEL"), conn, getQuery(conn, "getGrantableRoles"), map, null); //$NON-NLS-1$

        BooleanCheckBoxActionControl admin = new BooleanCheckBoxActionControl(ADMIN, 
        		DbaNavigatorResources.getString("ROLE_IS_ADMIN_LABEL"), false); //$NON-NLS-1$

        // Starts checked, so by default the new role joins the user's default roles.
        BooleanCheckBoxActionControl dflt = new BooleanCheckBoxActionControl(DEFAULT, 
        		DbaNavigatorResources.getString("ROLE_IS_DEFAULT_LABEL"), true); //$NON-NLS-1$

        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(roleName);
        controls.add(admin);
        controls.add(dflt);
        return controls;
    }
    
    private void loadDefaultRoles(Connection conn, String userName) {
    	if (Connections.getInstance().lock(conn)) {
    		ResultSet rs = null;
			try {
				HashMap map = new HashMap();
				map.put("USERNAME", userName); //$NON-NLS-1$
				DBUtil db = DBUtil.getInstance(conn);
				db.setRaiseError(true);
				rs = db.executeOracleQuery(getQuery(conn, "getDefaultRoles"), map); //$NON-NLS-1$
				if (rs != null) {
					while (rs.next()) {
						_defaultRoles.add(rs.getString("GRANTED_ROLE")); //$NON-NLS-1$
					}
				}
			} catch (SQLException e) {
				// On failure the list keeps only the rows read so far, and the DEFAULT ROLE clause
				// then names fewer roles.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
    	}
    }

    @Override
    protected String getScript(Values values) {
        StringBuffer sb = new StringBuffer();
        sb.append("GRANT \"");
        sb.append(values.get(ROLENAME));
        sb.append("\" TO \"");
        sb.append(getObjectName());
        sb.append("\"");
        if (Boolean.parseBoolean(values.get(ADMIN))) {
            sb.append("\nWITH ADMIN OPTION");
        }
        boolean dflt = Boolean.parseBoolean(values.get(DEFAULT)); //$NON-NLS-1$
        // ALTER USER is always appended, even when the new role is not made a default, because the
        // DEFAULT ROLE clause replaces the whole list.
        sb.append(";\nALTER USER \"");
        sb.append(getObjectName());
        sb.append("\"\n");
        sb.append("DEFAULT ROLE ");
        // true while no role has been written yet, so no separator is needed
        boolean first = true;
        
        // Example: with R_NEW checked and existing defaults [A, B], the clause reads DEFAULT ROLE
        // "R_NEW", "A", "B".
        if (dflt) {
        	sb.append("\"");
            sb.append(values.get(ROLENAME));
            sb.append("\"");
            first = false;
        }
        
        for (String dfltRole : _defaultRoles) {
        	if (first) {
        		first = false;
        	} else {
        		sb.append(", ");
        	}
        	sb.append("\"");
        	sb.append(dfltRole);
        	sb.append("\"");
        }
        // NONE is written only when neither the new role nor any existing default was written, for
        // example when the box is unchecked and the user has no default roles.
        if (first) {
            sb.append("NONE");
        }
        
        return sb.toString();
    }

    
    
}
