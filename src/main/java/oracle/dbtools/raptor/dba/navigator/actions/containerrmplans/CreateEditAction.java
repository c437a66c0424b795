/*
 * Shows a dialog to create a CDB resource manager plan, create one modeled on the selected plan,
 * or edit the selected plan's comment, and turns the input into a PL/SQL block. The action
 * argument picks the operation. createControls reads the existing plan's comment and, for
 * CREATE_LIKE only, loads that plan's directives into the directives list. getScript replays those
 * directives against the new plan name, so createControls must run before getScript for that
 * operation. checkAllowApplyScript rejects plan names that contain whitespace.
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
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Create or edit a CDB resource manager plan.
 *
 */
public class CreateEditAction extends ActionDialog {
    
    /**
     * These keys link the controls made in createControls to the values read in getScript and
     * checkAllowApplyScript.
     */
    private static final String PLAN_NAME    = "PlanName";
    private static final String DESCRIPTION  = "Description";
    private static final String COPY_DIRECTIVES = "CopyDirectives";
    
    /**
     * DEFAULT and AUTOTASK mark directives stored under the reserved names
     * ORA$DEFAULT_PDB_DIRECTIVE and ORA$AUTOTASK; every other PDB name is NORMAL.
     */
    private enum DirectiveType {NORMAL, DEFAULT, AUTOTASK}
    
    /**
     * A directive of the plan being copied; a null value means the limit is not set.
     */
    private class Directive {
        String pdbName;
        DirectiveType type;
        Integer shares;
        Integer utilizationLimit;
        Integer parallelServerLimit;
    }

    /**
     * Set only by loadDirectives, which runs only for CREATE_LIKE; for the other operations it
     * stays null and getScript does not read it.
     */
    private ArrayList<Directive> directives;
    
    /**
     * @return The title text
     */
    @Override
    protected String getTitle() {
        String title = null;
        if (getOperation() == Operation.EDIT) {
            title = DbaNavigatorResources.getString("EDIT_PLAN_TITLE");
        } else {
            title = DbaNavigatorResources.getString("CREATE_PLAN_TITLE");
        }
        return title;
    }
    
    /**
     * The operation.
     */
    private enum Operation {
        /**
         * Constant names must equal the action argument text, which getOperation resolves with
         * valueOf.
         */
        CREATE_NEW,
        CREATE_LIKE,
        EDIT
    }
    
    /**
     * @return The operation named by the action arguments
     */
    private Operation getOperation() {
        // valueOf throws IllegalArgumentException for unknown text, so an unexpected argument
        // fails here.
        return Operation.valueOf(getArgs());
    }
    
    /**
     * @see ActionControl
     */
    @Override
    protected List<ActionControl> createControls(Connection sqlConn) {
        String objectName  = getObjectName();
        // The name field starts with the localized prompt text. Only EDIT replaces it with the
        // selected plan's name, so CREATE_LIKE keeps the prompt and a new name must be typed.
        String planName    = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
        String comments    = "";
        
        Operation oper = getOperation();
        
        //If not creating a new plan, retrieve the plan comment
        if (oper != Operation.CREATE_NEW) {
            // The query runs only if the connection lock is taken, and the finally block closes
            // the result set and unlocks in every case. If the lock fails or no row comes back,
            // the comment stays empty and EDIT keeps the prompt as the name.
            if (Connections.getInstance().lock(sqlConn)) {
                ResultSet rs = null;
                try {
                    HashMap<String, String> binds = new HashMap<String, String>();
                    binds.put("PLANNAME",  objectName);
                    
                    DBUtil util = DBUtil.getInstance(sqlConn);
                    util.setRaiseError(true);
                    rs = util.executeOracleQuery(getQuery(sqlConn, "getPlan"),binds);
                    if (rs != null) {
                        while (rs.next()) {
                            // With more than one row, the last comment wins.
                            comments = rs.getString("COMMENTS");
                            
                            //Set the plan name if editing
                            if (oper == Operation.EDIT) {
                                planName = objectName;
                            }
                        }
                    }
                } catch (SQLException e) {
                    // An SQLException is logged and swallowed, so the dialog opens with the
                    // defaults.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(sqlConn);
                }
            }
        }
        
        //Create a text box control to hold the new plan name
        ActionControl planNameControl = new TextBoxActionControl(PLAN_NAME, DbaNavigatorResources.getString("PLAN_NAME_LABEL"), planName);
        
        //Create a textbox control to hold the description
        TextBoxActionControl descriptionControl = new TextBoxActionControl(DESCRIPTION, DbaNavigatorResources.getString("DESCRIPTION_LABEL"), comments);
        
        //Create a check box control to hold the copy directives option
        BooleanCheckBoxActionControl copyControl = oper == Operation.CREATE_LIKE ? 
                                                       new BooleanCheckBoxActionControl(COPY_DIRECTIVES, DbaNavigatorResources.getString("COPY_DIRECTIVES_LABEL"), true) : null;
        //If editing, the plan name cannot be edited so disable
        if (oper == Operation.EDIT) {
            // The name identifies the plan being updated, so it is read-only when editing.
            planNameControl.setEditable(false);
        }
        
        ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(planNameControl);
        controls.add(descriptionControl);
        
        //Add the copy directives checkbox control only if making a new plan from an existing one
        if (copyControl != null) {
            controls.add(copyControl);
            // Directives are loaded at the same point the check box is added, so getScript can
            // copy them later.
            loadDirectives(sqlConn);
        }
        
        return controls;
    }
    
    /**
     * Load the existing directives for the selected existing plan.
     */
    private void loadDirectives(Connection sqlConn) {
        // The list is created before the lock attempt, so a failed lock or query leaves an empty
        // list rather than null, and getScript then copies no directives.
        directives = new ArrayList<Directive>();
        if (Connections.getInstance().lock(sqlConn)) {
            ResultSet rs = null;
            try {
                HashMap<String, String> binds = new HashMap<String, String>();
                binds.put("PLAN",  getObjectName());
                
                DBUtil util = DBUtil.getInstance(sqlConn);
                util.setRaiseError(true);
                rs = util.executeOracleQuery(getQuery(sqlConn, "getDirectives"),binds);
                if (rs != null) {
                    while (rs.next()) {
                        Directive directive = new Directive();
                        directive.pdbName = rs.getString("PLUGGABLE_DATABASE");
                        
                        // The reserved names decide the type, and the type later chooses between
                        // updating and creating a directive.
                        if (directive.pdbName.equals("ORA$DEFAULT_PDB_DIRECTIVE")) {
                            directive.type = DirectiveType.DEFAULT;
                        } else if (directive.pdbName.equals("ORA$AUTOTASK")) {
                            directive.type = DirectiveType.AUTOTASK;
                        } else {
                            directive.type = DirectiveType.NORMAL;
                        }
                        directive.shares = getDirective(rs, "SHARES");
                        directive.utilizationLimit = getDirective(rs, "UTILIZATION_LIMIT");
                        directive.parallelServerLimit = getDirective(rs, "PARALLEL_SERVER_LIMIT");
                        directives.add(directive);
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(sqlConn);
            }
        }
    }
    
    /**
     * Process a directive result.
     * @throws SQLException
     */
    private Integer getDirective(ResultSet rs, String directive) throws SQLException {
        Integer limit = null;
        try {
            // A SQL NULL reaches parseInt as null and throws NumberFormatException, as does
            // non-numeric text; both leave the limit null.
            limit = Integer.parseInt(rs.getString(directive));
        } catch (NumberFormatException e) {
            // limit is NULL
        }
            
        return limit;
    }
    
    /**
     * Doubles single quotes so the text can be placed inside a PL/SQL string literal.
     */
    private static String escapeQuotes(String text) {
        // Example: the description peak's limits becomes peak''s limits, which reads back as the
        // original text inside the quoted COMMENT argument.
        return text == null ? null : text.replace("'", "''");
    }
    
    @Override
    protected void checkAllowApplyScript() throws IllegalStateException {
        String name = getValues().get(PLAN_NAME);
        boolean containsSpace = false;
        
        String whitespaceChars = " \n\r\f\t";
        // Checks space, newline, carriage return, form feed and tab in turn and stops at the first
        // one found. Example: "DAY PLAN" matches on the first character checked.
        for (int i=0; !containsSpace && i<whitespaceChars.length(); i++) { 
          if (name.indexOf(whitespaceChars.charAt(i)) >= 0) {
        	  containsSpace = true;
          }
        }
        
        if (containsSpace) {
        	// The exception carries the localized error text; no other rule on the name is checked
        	// here.
        	throw new IllegalStateException(DbaNavigatorResources.getString("PLAN_NAME_CONTAINS_SPACE_ERROR"));
        }
    }
    
    @Override
    protected String getScript(Values values) {
        StringBuffer buf = new StringBuffer();
        
        Operation oper = getOperation();
        buf.append("BEGIN\n");
        // The pending area is cleared before it is created so leftover session changes are
        // dropped; all changes are then validated and submitted together.
        buf.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        
        //Add / update the plan
        if (oper != Operation.EDIT) {
            // CREATE_NEW and CREATE_LIKE both create the plan, while EDIT only changes its comment
            // under the read-only name.
            buf.append("    DBMS_RESOURCE_MANAGER.CREATE_CDB_PLAN(\n");
            buf.append("        PLAN => '"); buf.append(values.get(PLAN_NAME)); buf.append("',\n");
            buf.append("        COMMENT => '"); buf.append(escapeQuotes(values.get(DESCRIPTION)));  buf.append("');\n");
        } else {
            buf.append("    DBMS_RESOURCE_MANAGER.UPDATE_CDB_PLAN(\n");
            buf.append("        PLAN => '"); buf.append(values.get(PLAN_NAME)); buf.append("',\n");
            buf.append("        NEW_COMMENT => '"); buf.append(escapeQuotes(values.get(DESCRIPTION)));  buf.append("');\n");
        }
        
        //Add / update directives as necessary
        if (oper == Operation.CREATE_LIKE) {
            // parseBoolean returns true only for "true" in any letter case, so any other value
            // skips copying the normal directives.
            boolean directivesEnabled = Boolean.parseBoolean(values.get(COPY_DIRECTIVES));
            
            for (Directive directive : directives) {
                switch (directive.type) {
                    case DEFAULT:
                            // The copied default and autotask limits are applied to the new plan
                            // with update calls, whether or not the check box is ticked.
                            buf.append("    DBMS_RESOURCE_MANAGER.UPDATE_CDB_DEFAULT_DIRECTIVE(\n");
                            buf.append("        PLAN => '"); buf.append(values.get(PLAN_NAME)); buf.append("',\n");
                            // A null limit is appended as the text null, which PL/SQL reads as
                            // NULL.
                            buf.append("        NEW_SHARES => ");buf.append(directive.shares); buf.append(",\n");
                            buf.append("        NEW_UTILIZATION_LIMIT => ");buf.append(directive.utilizationLimit); buf.append(",\n");
                            buf.append("        NEW_PARALLEL_SERVER_LIMIT => ");buf.append(directive.parallelServerLimit); buf.append(");\n");
                        break;
                    case AUTOTASK:
                            buf.append("    DBMS_RESOURCE_MANAGER.UPDATE_CDB_AUTOTASK_DIRECTIVE(\n");
                            buf.append("        PLAN => '"); buf.append(values.get(PLAN_NAME)); buf.append("',\n");
                            buf.append("        NEW_SHARES => ");buf.append(directive.shares); buf.append(",\n");
                            buf.append("        NEW_UTILIZATION_LIMIT => ");buf.append(directive.utilizationLimit); buf.append(",\n");
                            buf.append("        NEW_PARALLEL_SERVER_LIMIT => ");buf.append(directive.parallelServerLimit); buf.append(");\n");
                        break;
                    default:
                        // Only NORMAL directives depend on the check box. Each one becomes a new
                        // directive for its PDB on the new plan, with an empty comment.
                        if (directivesEnabled) {
                            buf.append("    DBMS_RESOURCE_MANAGER.CREATE_CDB_PLAN_DIRECTIVE(\n");
                            buf.append("        PLAN => '"); buf.append(values.get(PLAN_NAME)); buf.append("',\n");
                            buf.append("        PLUGGABLE_DATABASE => '"); buf.append(directive.pdbName); buf.append("',\n");
                            buf.append("        COMMENT => ''"); buf.append(",\n");
                            buf.append("        SHARES => ");buf.append(directive.shares); buf.append(",\n");
                            buf.append("        UTILIZATION_LIMIT => ");buf.append(directive.utilizationLimit); buf.append(",\n");
                            buf.append("        PARALLEL_SERVER_LIMIT => ");buf.append(directive.parallelServerLimit); buf.append(");\n");
                        }
                }
            }
        }

        
        buf.append("    DBMS_RESOURCE_MANAGER.VALIDATE_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        buf.append("END;\n");
        
        return buf.toString();
    }
    
}
