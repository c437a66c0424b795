/*
 * Drives one dialog for creating a consumer group from scratch, creating one like an existing
 * group, or editing one, chosen by the operation name held in getArgs. createControls first asks
 * the connection for the database major version. For the two modes other than a new group, it then
 * reads the existing group's comment and CPU method under a connection lock to seed the controls.
 * getScript reads the three controls back by key and emits a PL/SQL block that wraps
 * CREATE_CONSUMER_GROUP or UPDATE_CONSUMER_GROUP in a pending area.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroups;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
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
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class CreateEditAction extends ActionDialog {
    /**
     * GROUP_NAME, DESCRIPTION and POLICY are the value keys shared by createControls and
     * getScript.
     */
    private static final String GROUP_NAME  = "GroupName";

    private static final String DESCRIPTION = "Description";

    private static final String POLICY      = "Policy";

    // enumerate the supported values of the consumer group CPU_MTH parameter
    // for the DBMS_RESOURCE_MANAGER.CREATE_CONSUMER_GROUP procedure. For 9i,
    // the only value is round-robin. For 10g and later, run-to-completion
    // also supported.
    private static final String ROUND_ROBIN     = "ROUND-ROBIN";
    private static final String RUN_TO_COMPLETION   = "RUN-TO-COMPLETION";

    protected String getTitle() {
        final String result;
        // Only EDIT gets the edit title; CREATE_NEW and CREATE_LIKE both show the create title.
        if (getOperation() == Operation.EDIT) {
            result = DbaNavigatorResources.getString("EDIT_CONSUMER_GROUP_TITLE");
        } else {
            result = DbaNavigatorResources.getString("CREATE_CONSUMER_GROUP_TITLE");
        }
        return result;
    }    

    private enum Operation {
        CREATE_NEW, CREATE_LIKE, EDIT;
    }

    private Operation getOperation() {
        // getArgs must be exactly CREATE_NEW, CREATE_LIKE or EDIT. Any other text makes valueOf
        // throw IllegalArgumentException, and null throws NullPointerException.
        return Operation.valueOf(getArgs());
    }
    
    /**
     * Create the controls. getArgs indicates how to present the create dialog
     * 
     * @return List<ActionControl> the controls
     */
    protected List<ActionControl> createControls(Connection connection) {
        
        // check whether 9i is used. If so, do not enumerate 
        // the 'run-to-completion' CPU_MTH value.
        boolean ora9 = false;
        try {
            DatabaseMetaData dbmd = connection.getMetaData();
            int majorVersion = dbmd.getDatabaseMajorVersion();
            if (majorVersion == 9) {
                ora9 = true;
            }
        } 
        catch (SQLException e) {
            // If the metadata cannot be read, the error is only logged and ora9 stays false, so
            // both CPU methods are offered.
            Logger.getLogger(this.getClass().getName()).log( 
                Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
                
        final Operation operation = getOperation();
        final String   groupName  = getObjectName();
        
        // These defaults are used for CREATE_NEW and whenever the lookup below is skipped or finds
        // no row: the prompt text as the name, an empty description and ROUND-ROBIN.
        String initialGroupName = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
        String description = "";
        String policy = ROUND_ROBIN;
        
        // get the comment and method for existing consumer group
        if (operation != Operation.CREATE_NEW) {
            // check for group locking of connection
            Connections conns = Connections.getInstance();
            // If the lock is not obtained, the lookup is skipped and the defaults above are kept.
            // The unlock in the finally block runs only on this locked path.
            if (conns.lock(connection)) {
                ResultSet rs = null;
                try {
                    HashMap<String,Object>args = new HashMap<String, Object>();
                    args.put("GROUPNAME", groupName);
                    
                    DBUtil dbUtil = DBUtil.getInstance(connection);
                    dbUtil.setRaiseError(true);
                    rs = dbUtil.executeOracleQuery(getQuery(connection, "getConsumerGroup"), args);
                    if (rs != null) {
                        // Each row overwrites the previous values, so with several rows the last
                        // one wins; with none, the defaults remain.
                        while (rs.next()) {
                            description = rs.getString("COMMENTS");
                            policy = rs.getString("CPU_METHOD");
                            // CREATE_LIKE copies the comment and method but keeps the prompt as
                            // the name, so the user must type a new group name.
                            if (operation == Operation.EDIT) {
                                initialGroupName = groupName;
                            }
                        }                    
                    }
                }
                catch (SQLException e) {
                    Logger.getLogger(this.getClass().getName()).log( 
                        Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                finally {
                    // The result set is closed before the lock is released, and both steps run
                    // even when the query throws.
                    DBUtil.closeResultSet(rs);
                    conns.unlock(connection);
                }
            }
        }
        
        ActionControl groupNameControl = 
            new TextBoxActionControl(GROUP_NAME, 
                            DbaNavigatorResources.getString("GROUP_NAME_LABEL"),
                            initialGroupName);
        TextBoxActionControl descriptionControl =
            new TextBoxActionControl(DESCRIPTION, 
                            DbaNavigatorResources.getString("DESCRIPTION_LABEL"),
                            description);
                            
        // 9i versions only support the 'round-robin' CPU_MTH value. 10g and 
        // later also support the 'run-to-completion' value.
        String[] cpuMethods = new String[] {ROUND_ROBIN, RUN_TO_COMPLETION};
        if (ora9) {
            cpuMethods = new String[] {ROUND_ROBIN};
        }

        ComboBoxActionControl policyControl = 
            new ComboBoxActionControl(POLICY, 
                                      DbaNavigatorResources.getString("POLICY_LABEL"), 
                                      cpuMethods, 
                                      policy);
        // The name is fixed for EDIT because getScript's update call identifies the group by this
        // same name.
        if (operation == Operation.EDIT) {
            groupNameControl.setEditable(false);
        }
        
        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(groupNameControl);
        controls.add(descriptionControl);
        controls.add(policyControl);
        
        return controls;
    }

    // doubles single quotes so the value stays inside its PL/SQL string literal
    private static String escape(String value) {
        // A null value stays null and is then appended as the text null.
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * For example, create mode with name SALES, description Bob's group and ROUND-ROBIN yields
     * CONSUMER_GROUP => 'SALES', COMMENT => 'Bob''s group', CPU_MTH => 'ROUND-ROBIN'.
     */
    protected String getScript(Values vals) {
        StringBuffer sb = new StringBuffer();
        sb.append ("BEGIN\n");
        // Clearing first discards any pending changes left on the session, so the create that
        // follows starts an empty pending area. SUBMIT_PENDING_AREA at the end then applies the
        // single create or update.
        sb.append ("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        sb.append ("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        
        if (getOperation() != Operation.EDIT) {
            sb.append ("    DBMS_RESOURCE_MANAGER.CREATE_CONSUMER_GROUP(\n");
            sb.append ("        CONSUMER_GROUP => '")
                    .append(escape(vals.get(GROUP_NAME))).append("',\n");
            sb.append ("        COMMENT => '")
                    .append(escape(vals.get(DESCRIPTION))).append("',\n");
            sb.append ("        CPU_MTH => '")
                    .append(vals.get(POLICY)).append("');\n");
        } else {
            sb.append ("    DBMS_RESOURCE_MANAGER.UPDATE_CONSUMER_GROUP(\n");
            sb.append ("        CONSUMER_GROUP => '")
                    .append(escape(vals.get(GROUP_NAME))).append("',\n");
            sb.append ("        NEW_COMMENT => '")
                    .append(escape(vals.get(DESCRIPTION))).append("',\n");
            sb.append ("        NEW_CPU_MTH => '")
                    .append(vals.get(POLICY)).append("');\n");
        }

        sb.append ("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        sb.append ("END;\n");

        return sb.toString();
    }
}
