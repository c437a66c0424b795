/*
 * Shows a dialog for one PDB directive of a CDB resource manager plan and turns its four fields
 * into a PL/SQL block. The action argument text picks the operation. The operation decides the
 * title, where the plan and PDB names come from, whether current limits are read from the database
 * first, and which DBMS_RESOURCE_MANAGER procedure the script calls. createControls fills the
 * fields, and getScript reads them back by the same four keys, mapping an unset -1 or an empty
 * field to NULL.
 */
package oracle.dbtools.raptor.dba.navigator.actions.containerrmplans;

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
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Create or edit a directive for a CDB resource manager plan.
 *
 */
public class AddOrEditItemAction extends ActionDialog {

    /**
     * These keys link the controls built in createControls to the values read in getScript, so
     * both sides must use the same constant.
     */
    private static final String PDBNAME               = "PDBName";
    private static final String SHARES                = "Shares";
    private static final String UTILIZATION_LIMIT     = "UtilizationLimit";
    private static final String PARALLEL_SERVER_LIMIT = "ParallelServerLimit";
    
    /**
     * The operation.
     */
    private enum Operation {
        /**
         * Constant names must equal the action argument text exactly, since getOperation resolves
         * them with valueOf.
         */
        ADD,
        EDIT_NORMAL,
        EDIT_DEFAULT,
        EDIT_AUTOTASK
    }
    
    /**
     * @return The title text
     */
    @Override
    protected String getTitle() {
        String title = null;
        Operation oper = getOperation();
        if (oper == Operation.EDIT_NORMAL) {
            title = DbaNavigatorResources.getString("EDIT_ITEM_TITLE");
        } else if (oper == Operation.EDIT_DEFAULT) {
            title = DbaNavigatorResources.getString("EDIT_DEFAULT_ITEM_TITLE");
        } else if (oper == Operation.EDIT_AUTOTASK) {
            title = DbaNavigatorResources.getString("EDIT_AUTOTASK_ITEM_TITLE");
        } else {
            title = DbaNavigatorResources.getString("CREATE_ITEM_TITLE");
        }
        
        return title;
    }
    
    /**
     * @return The operation named by the action arguments
     */
    private Operation getOperation() {
        // Enum.valueOf throws IllegalArgumentException when the argument matches no constant and
        // NullPointerException when it is null.
        return Operation.valueOf(getArgs());
    }
    
    /**
     * @see ActionControl
     */
    @Override
    protected List<ActionControl> createControls(Connection sqlConn) {
        ActionControl pdbNameControl = null;
        // -1 marks a limit as unset. It stays -1 when adding, when the query returns no row, or
        // when the lock cannot be taken, and the text boxes then show it as "-1".
        int shares = -1;
        int utilizationLimit = -1;
        int parallelServerLimit = -1;
        
        String planName = null;
        String pdbName = null;
        
        Operation oper = getOperation();
        
        switch (oper) {
            case ADD:
                // ADD takes the plan from the selected object and leaves the PDB name null, since
                // the PDB is chosen from the combo box.
                planName = getObjectName();
                break;
            case EDIT_NORMAL:
                planName = getDBObjectName();
                pdbName  = getDBObjectChildName();
                break;
            case EDIT_DEFAULT:
                planName = getDBObjectName();
                // The default and autotask directives are stored under these reserved PDB names,
                // so those names serve as the PDB bind when reading the current limits.
                pdbName  = "ORA$DEFAULT_PDB_DIRECTIVE";
                break;
            case EDIT_AUTOTASK:
                planName = getDBObjectName();
                pdbName  = "ORA$AUTOTASK";
                break;
            default:
                break;
        }
        
        //Find and set the directive properties for the item
        if (oper != Operation.ADD) {
            // The query runs only if the connection lock is taken; otherwise the fields open with
            // -1. The finally block closes the result set and releases the lock after both success
            // and SQLException.
            if (Connections.getInstance().lock(sqlConn)) {
                ResultSet rs = null;
                try {
                    HashMap<String, String> binds = new HashMap<String, String>();
                    binds.put("PDB",         pdbName);
                    binds.put("PLAN",       planName);
                    
                    DBUtil util = DBUtil.getInstance(sqlConn);
                    util.setRaiseError(true);
                    rs = util.executeOracleQuery(getQuery(sqlConn, "getDirective"),binds);
                    if (rs != null) {
                        // With several rows the last one wins; with none, the limits keep -1.
                        while (rs.next()) {
                            shares             = getDirective(rs, "SHARES");
                            utilizationLimit   = getDirective(rs, "UTILIZATION_LIMIT");
                            parallelServerLimit = getDirective(rs, "PARALLEL_SERVER_LIMIT");
                        }
                    }
                } catch (SQLException e) {
                    // The error is logged with its first stack frame as the message and then
                    // swallowed, so the dialog still opens with whatever was read before it.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(sqlConn);
                }
            }
        }
        
        //If adding, retrieve the available PDB names to be used for the pluggable database control
        if (oper == Operation.ADD) {
            HashMap<String, String> pdbNameBinds = new HashMap<String, String>();
            // The combo box lists PDBs from the getPDBItems query with an empty bind map, and its
            // initial value is the null pdbName.
            pdbNameControl = new SqlComboBoxActionControl(PDBNAME, DbaNavigatorResources.getString("PDB_NAME_LABEL"), sqlConn, getQuery(sqlConn, "getPDBItems"), pdbNameBinds, pdbName);
        } else {
            // When editing, the PDB is fixed by the selected node and shown read-only, so the name
            // EDIT_NORMAL sends back is the one set above.
            pdbNameControl = new TextBoxActionControl(PDBNAME, DbaNavigatorResources.getString("PDB_NAME_LABEL"), pdbName);
            pdbNameControl.setEditable(false);
        }
        
        //Create a text box control to hold the share number value
        TextBoxActionControl sharesControl = new TextBoxActionControl(SHARES, DbaNavigatorResources.getString("SHARES_LABEL"), Integer.toString(shares), TextBoxActionControl.getIntegerFormat());
        
        //Create a text box control to hold the utilization limit value
        TextBoxActionControl utilizationLimitControl = new TextBoxActionControl(UTILIZATION_LIMIT, DbaNavigatorResources.getString("UTILIZATION_LIMIT_LABEL"), Integer.toString(utilizationLimit), TextBoxActionControl.getIntegerFormat());
        
        //Create a text box control to hold the parallel server limit value
        TextBoxActionControl parallelServerLimitControl = new TextBoxActionControl(PARALLEL_SERVER_LIMIT, DbaNavigatorResources.getString("PARALLEL_SERVER_LIMIT_LABEL"), Integer.toString(parallelServerLimit), TextBoxActionControl.getIntegerFormat());
        
        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(pdbNameControl);
        controls.add(sharesControl);
        controls.add(utilizationLimitControl);
        controls.add(parallelServerLimitControl);
        return controls;
    }
    
    /**
     * Process a directive result.
     * @throws SQLException
     */
    private int getDirective(ResultSet rs, String directive) throws SQLException {
        int limit = -1;
        try {
            // Integer.parseInt throws NumberFormatException both for a SQL NULL, which getString
            // returns as null, and for non-numeric text, so both cases yield -1.
            limit = Integer.parseInt(rs.getString(directive));
        } catch (NumberFormatException e) {
            // limit stays -1
        }
            
        return limit;
    }
    
    // an unset (-1) or empty limit is passed as NULL
    private static String num(String v) {
        // Example: "-1" or "" becomes NULL, while "40" stays 40; the result goes unquoted into the
        // PL/SQL call.
        return v == null || v.isEmpty() || "-1".equals(v) ? "NULL" : v;
    }

    @Override
    protected String getScript(Values values) {
        StringBuffer buf = new StringBuffer();

        buf.append("BEGIN\n");
        // Clearing first discards any pending area left in the session, so the new one starts
        // empty; all changes are then validated and submitted together at the end.
        buf.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        
        if (getOperation() == Operation.ADD) {
            buf.append("    DBMS_RESOURCE_MANAGER.CREATE_CDB_PLAN_DIRECTIVE(\n");
            buf.append("        PLAN => '"); buf.append(getObjectName()); buf.append("',\n");
            buf.append("        PLUGGABLE_DATABASE => '"); buf.append(values.get(PDBNAME)); buf.append("',\n");
            buf.append("        SHARES => ");buf.append(num(values.get(SHARES))); buf.append(",\n");
            buf.append("        UTILIZATION_LIMIT => ");buf.append(num(values.get(UTILIZATION_LIMIT))); buf.append(",\n");
            buf.append("        PARALLEL_SERVER_LIMIT => ");buf.append(num(values.get(PARALLEL_SERVER_LIMIT))); buf.append(");\n");
        } else {
            // ADD is handled above, so only the three edit operations reach this switch.
            switch (getOperation() ) {
                case EDIT_NORMAL:
                    buf.append("    DBMS_RESOURCE_MANAGER.UPDATE_CDB_PLAN_DIRECTIVE(\n");
                    break;
                case EDIT_DEFAULT:
                    buf.append("    DBMS_RESOURCE_MANAGER.UPDATE_CDB_DEFAULT_DIRECTIVE(\n");
                    break;
                case EDIT_AUTOTASK:
                    buf.append("    DBMS_RESOURCE_MANAGER.UPDATE_CDB_AUTOTASK_DIRECTIVE(\n");
                    break;
                default:
                    break;
            }
            buf.append("        PLAN => '"); buf.append(getDBObjectName()); buf.append("',\n");
            // Only normal directives name a PDB; the default and autotask update procedures take
            // just the plan.
            if (getOperation() == Operation.EDIT_NORMAL) {
                buf.append("        PLUGGABLE_DATABASE => '"); buf.append(values.get(PDBNAME)); buf.append("',\n");
            }
            // Edits pass every limit, so a field left at -1 or cleared is sent as NULL rather than
            // omitted.
            buf.append("        NEW_SHARES => ");buf.append(num(values.get(SHARES))); buf.append(",\n");
            buf.append("        NEW_UTILIZATION_LIMIT => ");buf.append(num(values.get(UTILIZATION_LIMIT))); buf.append(",\n");
            buf.append("        NEW_PARALLEL_SERVER_LIMIT => ");buf.append(num(values.get(PARALLEL_SERVER_LIMIT))); buf.append(");\n");
        }

        buf.append("    DBMS_RESOURCE_MANAGER.VALIDATE_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        buf.append("END;\n");

        return buf.toString();
    }
    
}
