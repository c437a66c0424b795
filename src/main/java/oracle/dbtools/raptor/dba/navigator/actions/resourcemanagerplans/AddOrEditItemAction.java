/*
 * Drives a dialog that adds a consumer-group or subplan directive to a resource manager plan, or
 * edits an existing one, and turns the entered values into a PL/SQL block calling
 * DBMS_RESOURCE_MANAGER. The dialog argument string selects the operation. createControls must run
 * before getScript, because it records whether the connection is a PDB, whether the database is
 * release 11 or later, and whether the item is a group. getScript reads those flags to decide
 * which parameters to emit. When editing, the current directive values are loaded from the
 * database, with -1 standing for unset, and getScript maps -1 and blanks back to NULL.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagerplans;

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
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class AddOrEditItemAction extends ActionDialog {
  /**
   * Keys under which each control stores its value; getScript reads the entered values back from
   * Values by these same keys, so a key must stay identical in both places.
   */
  private static final String GROUP_OR_SUBPLAN = "GroupOrSubplan";
  private static final String LEVEL1 = "Level1";
  private static final String LEVEL2 = "Level2";
  private static final String LEVEL3 = "Level3";
  private static final String LEVEL4 = "Level4";
  private static final String LEVEL5 = "Level5";
  private static final String LEVEL6 = "Level6";
  private static final String LEVEL7 = "Level7";
  private static final String LEVEL8 = "Level8";
  private static final String MAX_DEGREE_PARALLELISM = "MaxDegreeParallelism";
  private static final String SWITCH_GROUP = "SwitchGroup";
  private static final String MAX_NUMBER_ACTIVE_SESSIONS = "MaxNumberActiveSessions";
  private static final String QUEUE_TIMEOUT = "QueueTimeout";
  private static final String MAX_UNDO_SPACE = "MaxUndoSpace";
  private static final String MAX_EST_EXECUTION_TIME = "MaxEstExecutionTime";
  private static final String MAX_IDLE_TIME = "MaxIdleTime";
  private static final String MAX_BLOCKING_IDLE_TIME = "MaxBlockingIdleTime";
  private static final String EXECUTION_TIME_LIMIT = "ExecutionTimeLimit";
  private static final String IO_LIMIT = "IoLimit";
  private static final String IO_REQUEST_LIMT = "IoRequestLimit";

  @Override
  protected String getTitle() {
    String title = null;

    // Both add operations share the create title; only EDIT gets the edit title.
    if (getOperation() == Operation.EDIT)
      title = DbaNavigatorResources.getString("EDIT_ITEM_TITLE");
    else
      title = DbaNavigatorResources.getString("CREATE_ITEM_TITLE");

    return title;
  }
  
  /**
   * The dialog argument string must be the exact name of one of these constants.
   */
  private enum Operation {ADD_GROUP, ADD_SUBPLAN, EDIT}
  /**
   * Set in createControls from the driver's major version; if reading the metadata fails, both
   * stay false and the dialog then behaves as for a pre-11 database.
   */
  private boolean is11gOrLater, is12gOrLater;
  /**
   * isPDB chooses a single shares control over eight CPU level controls; isGroup decides whether
   * the group-only limits are shown and scripted. createControls sets both and getScript reads
   * them.
   */
  private boolean isPDB, isGroup;
  
  private Operation getOperation() {
    // Enum.valueOf needs an exact constant name: any other text throws IllegalArgumentException
    // and a null argument throws NullPointerException.
    return Operation.valueOf(getArgs());
  }
  
  /**
   * @see oracle.dbtools.raptor.ui.actions.ActionDialog#createControls(java.sql.Connection)
   */
  @Override
  protected List<ActionControl> createControls(Connection conn) {
    // PDB status is stored first because it decides the default switch group, the CPU controls and
    // the script shape.
    this.isPDB = DbaUtil.isPDB(conn);
    Operation op = getOperation();
    
    // Only adding a subplan is refused on a PDB; adding a group or editing still proceed.
    if (op == Operation.ADD_SUBPLAN && this.isPDB)
    {
        MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"),
            DbaNavigatorResources.getString("ERROR_TITLE"), null);
      // The exception ends control creation after the error dialog has been shown.
      throw new RuntimeException("not supported for pluggable database");
    }
    
    try {
      // Both flags come from one comparison each; for example a release 19 database sets both, a
      // release 10 database neither.
      int majorVersion = conn.getMetaData().getDatabaseMajorVersion();
      this.is11gOrLater = majorVersion >= 11;
      this.is12gOrLater = majorVersion >= 12;
    }
    catch (SQLException e) {
      // The first stack frame serves as the log message; the version flags keep their false
      // defaults.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }

    // For adds the plan is the selected object; for EDIT it is replaced below by the parent object
    // name.
    String planName = getObjectName();
    String groupOrSubplanName = null;
    // -1 marks every numeric field as unset, so a control starts with the text -1 unless EDIT
    // loads a value; intStringForPLSQLCall later turns -1 into NULL.
    int level1Value = -1, level2Value = -1, level3Value = -1, level4Value = -1, level5Value = -1,
        level6Value = -1, level7Value = -1, level8Value = -1, maxDegreeParallelismValue = -1,
        maxActiveSessions = -1, queueTimeout = -1, maxUndoSpace = -1, maxEstExecutionTime = -1,
        maxIdleTime = -1, maxBlockingIdleTime = -1, executionTimeLimit = -1, ioLimit = -1,
        ioRequestLimt = -1;
    String switchGroup = null;
    this.isGroup = false;
    
    switch (op) {
      case ADD_GROUP:
        this.isGroup = true;
        // A new group gets CANCEL_SQL as its default switch group, except on a PDB, where the box
        // starts empty.
        switchGroup = this.isPDB ? "" : "CANCEL_SQL";
        break;
      case ADD_SUBPLAN:
        this.isGroup = false;
        break;
      default:
        // The directive is read only if the shared connection can be locked; if not, all values
        // stay -1, the name stays null and isGroup stays false, so the edit dialog shows the
        // subplan label.
        if (Connections.getInstance().lock(conn)) {
          ResultSet rs = null;

          try {
            HashMap<String, String> vars = new HashMap<String, String>();
            // For EDIT the selected node is the directive itself: its child name is the group or
            // subplan and its object name is the plan.
            groupOrSubplanName = getDBObjectChildName();
            planName = getDBObjectName();
            // These two names are passed as the named variables of the getDirective query.
            vars.put("GROUP_OR_SUBPLAN", groupOrSubplanName);
            vars.put("PLAN", planName);

            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            rs = dbUtil.executeOracleQuery(getQuery(conn, "getDirective"),
                vars);

            if (rs != null) {
              // Each row overwrites every value, so if several rows come back the last one wins.
              while (rs.next()) {
                // Only a TYPE of CONSUMER_GROUP marks the item as a group; any other type is
                // treated as a subplan.
                this.isGroup = rs.getString("TYPE").equals("CONSUMER_GROUP");
                level1Value = getDirective(rs, "CPU_P1");
                level2Value = getDirective(rs, "CPU_P2");
                level3Value = getDirective(rs, "CPU_P3");
                level4Value = getDirective(rs, "CPU_P4");
                level5Value = getDirective(rs, "CPU_P5");
                level6Value = getDirective(rs, "CPU_P6");
                level7Value = getDirective(rs, "CPU_P7");
                level8Value = getDirective(rs, "CPU_P8");
                maxDegreeParallelismValue = getDirective(rs, "PARALLEL_DEGREE_LIMIT_P1");
                switchGroup = rs.getString("SWITCH_GROUP");
                maxActiveSessions = getDirective(rs, "ACTIVE_SESS_POOL_P1");
                queueTimeout = getDirective(rs,"QUEUEING_P1");
                maxUndoSpace = getDirective(rs, "UNDO_POOL");
                maxEstExecutionTime = getDirective(rs, "MAX_EST_EXEC_TIME");
                maxIdleTime = getDirective(rs, "MAX_IDLE_TIME");
                maxBlockingIdleTime = getDirective(rs, "MAX_IDLE_BLOCKER_TIME");
                executionTimeLimit = getDirective(rs, "SWITCH_TIME");
                // The I/O switch columns are read only on release 11 and later, the same condition
                // under which their controls are built.
                if (is11gOrLater) {
                  ioLimit = getDirective(rs, "SWITCH_IO_MEGABYTES");
                  ioRequestLimt = getDirective(rs, "SWITCH_IO_REQS");
                }
              }
            }
          } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                e.getStackTrace()[0].toString(), e);
          } finally {
            // Closing and unlocking sit in finally, so the connection is released even when the
            // query throws.
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
          }
        }
    }

    ActionControl groupOrSubplanControl = null;
    
    // When editing, the name is shown read-only because UPDATE_PLAN_DIRECTIVE targets the existing
    // directive; adds instead offer a combo box filled by a query filtered on the plan.
    if (op == Operation.EDIT) {
      groupOrSubplanControl = new TextBoxActionControl(GROUP_OR_SUBPLAN, 
        DbaNavigatorResources.getString(this.isGroup ?
          "GROUP_NAME_LABEL" : "SUBPLAN_NAME_LABEL"), groupOrSubplanName);
      groupOrSubplanControl.setEditable(false);
    } else {
      HashMap<String, String> vars = new HashMap<String, String>();
      vars.put("PLAN", planName);
      
      // isGroup was set by the switch above, so ADD_GROUP lists groups and ADD_SUBPLAN lists
      // subplans.
      if (this.isGroup) {
        groupOrSubplanControl = new SqlComboBoxActionControl(GROUP_OR_SUBPLAN, 
          DbaNavigatorResources.getString("GROUP_NAME_LABEL"),
          conn, getQuery(conn, "getGroupItems"), vars, groupOrSubplanName);
      }
      else {
        groupOrSubplanControl = new SqlComboBoxActionControl(GROUP_OR_SUBPLAN, 
          DbaNavigatorResources.getString("SUBPLAN_NAME_LABEL"),
          conn, getQuery(conn, "getSubPlanItems"), vars, groupOrSubplanName);
      }
    }

    // On a PDB this first box is labelled as shares and is the only CPU control; levels 2 to 8
    // stay null and are never added to the list.
    TextBoxActionControl level1Control = new TextBoxActionControl(LEVEL1, 
        DbaNavigatorResources.getString(this.isPDB ?
          "SHARES_LABEL" : "LEVEL1_LABEL"), 
      Integer.toString(level1Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level2Control = this.isPDB ? null: new TextBoxActionControl(LEVEL2, 
      DbaNavigatorResources.getString("LEVEL2_LABEL"), 
      Integer.toString(level2Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level3Control = this.isPDB ? null : new TextBoxActionControl(LEVEL3, 
      DbaNavigatorResources.getString("LEVEL3_LABEL"), 
      Integer.toString(level3Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level4Control = this.isPDB ? null: new TextBoxActionControl(LEVEL4, 
      DbaNavigatorResources.getString("LEVEL4_LABEL"), 
      Integer.toString(level4Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level5Control = this.isPDB ? null: new TextBoxActionControl(LEVEL5, 
      DbaNavigatorResources.getString("LEVEL5_LABEL"), 
      Integer.toString(level5Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level6Control = this.isPDB ? null: new TextBoxActionControl(LEVEL6, 
      DbaNavigatorResources.getString("LEVEL6_LABEL"), 
      Integer.toString(level6Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level7Control = this.isPDB ? null: new TextBoxActionControl(LEVEL7, 
      DbaNavigatorResources.getString("LEVEL7_LABEL"), 
      Integer.toString(level7Value), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl level8Control = this.isPDB ? null: new TextBoxActionControl(LEVEL8, 
      DbaNavigatorResources.getString("LEVEL8_LABEL"), 
      Integer.toString(level8Value), TextBoxActionControl.getIntegerFormat());
    // The group-only controls are always built, but they are added to the list only when isGroup
    // is true.
    TextBoxActionControl maxDegreeParallelismControl = new TextBoxActionControl(MAX_DEGREE_PARALLELISM, 
      DbaNavigatorResources.getString("MAX_DEGREE_PARALLELISM_LABEL"), 
      Integer.toString(maxDegreeParallelismValue), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl switchGroupControl = new TextBoxActionControl(SWITCH_GROUP, 
      DbaNavigatorResources.getString("SWITCH_GROUP_LABEL"), 
      switchGroup);
    TextBoxActionControl maxActiveSessionsControl = new TextBoxActionControl(MAX_NUMBER_ACTIVE_SESSIONS, 
      DbaNavigatorResources.getString("MAX_NUMBER_ACTIVE_SESSIONS_LABEL"), 
      Integer.toString(maxActiveSessions), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl queueTimeoutControl = new TextBoxActionControl(QUEUE_TIMEOUT, 
      DbaNavigatorResources.getString("QUEUE_TIMEOUT_LABEL"), 
      Integer.toString(queueTimeout), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl maxUndoSpaceControl = new TextBoxActionControl(MAX_UNDO_SPACE, 
      DbaNavigatorResources.getString("MAX_UNDO_SPACE_LABEL"), 
      Integer.toString(maxUndoSpace), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl maxEstExecutionTimeControl = new TextBoxActionControl(MAX_EST_EXECUTION_TIME, 
      DbaNavigatorResources.getString("MAX_EST_EXECUTION_TIME_LABEL"), 
      Integer.toString(maxEstExecutionTime), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl maxIdleTimeControl = new TextBoxActionControl(MAX_IDLE_TIME, 
      DbaNavigatorResources.getString("MAX_IDLE_TIME_LABEL"), 
      Integer.toString(maxIdleTime), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl maxBlockingIdleTimeControl = new TextBoxActionControl(MAX_BLOCKING_IDLE_TIME, 
      DbaNavigatorResources.getString("MAX_BLOCKING_IDLE_TIME_LABEL"), 
      Integer.toString(maxBlockingIdleTime), TextBoxActionControl.getIntegerFormat());
    TextBoxActionControl executionTimeLimitControl = new TextBoxActionControl(EXECUTION_TIME_LIMIT, 
      DbaNavigatorResources.getString("EXECUTION_TIME_LIMIT_LABEL"), 
      Integer.toString(executionTimeLimit), TextBoxActionControl.getIntegerFormat());
    // The I/O controls stay null before release 11, and the same flag guards adding them, so no
    // null enters the list.
    TextBoxActionControl ioLimitControl = null;
    TextBoxActionControl ioRequestLimtControl = null;
    
    if (is11gOrLater) {
      ioLimitControl = new TextBoxActionControl(IO_LIMIT, 
        DbaNavigatorResources.getString("IO_LIMIT_LABEL"), 
        Integer.toString(ioLimit), TextBoxActionControl.getIntegerFormat());
      ioRequestLimtControl = new TextBoxActionControl(IO_REQUEST_LIMT, 
        DbaNavigatorResources.getString("IO_REQUEST_LIMT_LABEL"), 
        Integer.toString(ioRequestLimt), TextBoxActionControl.getIntegerFormat());
    }
    
    // The name control goes in first, then the CPU values, then the group-only limits when they
    // apply.
    ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(groupOrSubplanControl);
    controls.add(level1Control);
    
    if (!this.isPDB) {
      controls.add(level2Control);
      controls.add(level3Control);
      controls.add(level4Control);
      controls.add(level5Control);
      controls.add(level6Control);
      controls.add(level7Control);
      controls.add(level8Control);
    }
    
    if (this.isGroup) {
      controls.add(maxDegreeParallelismControl);
      controls.add(switchGroupControl);
      controls.add(maxActiveSessionsControl);
      controls.add(queueTimeoutControl);
      controls.add(maxUndoSpaceControl);
      controls.add(maxEstExecutionTimeControl);
      controls.add(maxIdleTimeControl);
      controls.add(maxBlockingIdleTimeControl);
      controls.add(executionTimeLimitControl);
      
      if (is11gOrLater) {
        controls.add(ioLimitControl);
        controls.add(ioRequestLimtControl);
      }
    }
    
    return controls;
  }

  // Returns -1 when the column holds no integer value
  private int getDirective(ResultSet rs, String column) throws SQLException {
    int retval = -1;
    
    try {
      // rs.getString returns null for SQL NULL, and Integer.parseInt(null) throws
      // NumberFormatException, so NULL columns also give -1; a decimal text such as 12.5 likewise
      // gives -1.
      retval = Integer.parseInt(rs.getString(column));
    } catch (NumberFormatException e) {
    }
    
    return retval;
  }
  
  /**
   * @see oracle.dbtools.raptor.ui.actions.ActionDialog#getScript(oracle.dbtools.raptor.ui.actions.ActionDialog.Values)
   */
  @Override
  protected String getScript(Values values) {
    // Release 11 and later name the CPU parameters MGMT_P1 to MGMT_P8 and earlier releases CPU_P1
    // to CPU_P8; when editing, the same prefix follows NEW_.
    String prefix = is11gOrLater ? "MGMT" : "CPU";
    StringBuilder script = new StringBuilder();
    script.append("BEGIN\n");
    // Clearing first discards any pending area left in the session, so CREATE_PENDING_AREA starts
    // fresh; SUBMIT_PENDING_AREA at the end applies the change.
    script.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
    script.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    
    // Both add operations create a new directive; EDIT updates the one named by the dialog's
    // object and child.
    if (getOperation() != Operation.EDIT) {
      script.append("    DBMS_RESOURCE_MANAGER.CREATE_PLAN_DIRECTIVE(\n");
      script.append("        PLAN => '");
      script.append(getObjectName());
      script.append("',\n");
      script.append("        GROUP_OR_SUBPLAN => '");
      script.append(values.get(GROUP_OR_SUBPLAN));
      script.append("',\n");
      // Every later parameter writes its own leading comma, so optional blocks can be added or
      // skipped without leaving a trailing comma before the closing parenthesis.
      script.append("        COMMENT => ''");
      
      // On a PDB the single value goes out as SHARES instead of eight percentages.
      if (this.isPDB) {
        script.append(",\n");
        script.append("        SHARES => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL1))); 
      } else {
        script.append(",\n");
        // On release 12, with level 1 set to 60 and level 2 left at -1, this writes MGMT_P1 => 60
        // and then MGMT_P2 => NULL.
        script.append("        "+ prefix + "_P1 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL1))); 
        script.append(",\n");
        script.append("        "+ prefix + "_P2 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL2))); 
        script.append(",\n");
        script.append("        "+ prefix + "_P3 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL3)));
        script.append(",\n");
        script.append("        "+ prefix + "_P4 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL4))); 
        script.append(",\n");
        script.append("        "+ prefix + "_P5 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL5))); 
        script.append(",\n");
        script.append("        "+ prefix + "_P6 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL6))); 
        script.append(",\n");
        script.append("        "+ prefix + "_P7 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL7))); 
        script.append(",\n");
        script.append("        "+ prefix + "_P8 => "); 
        script.append(intStringForPLSQLCall(values.get(LEVEL8))); 
      }
      
      // The group-only limits are emitted only for groups, matching the controls that
      // createControls added.
      if (this.isGroup) {
        script.append(",\n");
        script.append("        ACTIVE_SESS_POOL_P1 => "); 
        script.append(intStringForPLSQLCall(values.get(MAX_NUMBER_ACTIVE_SESSIONS))); 
        script.append(",\n");
        script.append("        QUEUEING_P1 => "); 
        script.append(intStringForPLSQLCall(values.get(QUEUE_TIMEOUT))); 
        script.append(",\n");
        script.append("        PARALLEL_DEGREE_LIMIT_P1 => "); 
        script.append(intStringForPLSQLCall(values.get(MAX_DEGREE_PARALLELISM))); 
        script.append(",\n");
        // SWITCH_GROUP is written as quoted text without intStringForPLSQLCall, so an empty box
        // becomes an empty string literal rather than NULL.
        script.append("        SWITCH_GROUP => '");
        script.append(values.get(SWITCH_GROUP));
        script.append("',\n");
        script.append("        SWITCH_TIME => "); 
        script.append(intStringForPLSQLCall(values.get(EXECUTION_TIME_LIMIT))); 
        script.append(",\n");
        script.append("        MAX_EST_EXEC_TIME => "); 
        script.append(intStringForPLSQLCall(values.get(MAX_EST_EXECUTION_TIME)));
        script.append(",\n");
        script.append("        UNDO_POOL => "); 
        script.append(intStringForPLSQLCall(values.get(MAX_UNDO_SPACE)));
        script.append(",\n");
        script.append("        MAX_IDLE_TIME => "); 
        script.append(intStringForPLSQLCall(values.get(MAX_IDLE_TIME))); 
        script.append(",\n");
        script.append("        MAX_IDLE_BLOCKER_TIME => "); 
        script.append(intStringForPLSQLCall(values.get(MAX_BLOCKING_IDLE_TIME)));
        // The I/O limits are written under the same release 11 condition that created their
        // controls and loaded their values.
        if (is11gOrLater) {
            script.append(",\n");
            script.append("        SWITCH_IO_MEGABYTES => "); 
            script.append(intStringForPLSQLCall(values.get(IO_LIMIT))); 
            script.append(",\n");
            script.append("        SWITCH_IO_REQS => "); 
            script.append(intStringForPLSQLCall(values.get(IO_REQUEST_LIMT))); 
        }
      }
      script.append(");\n");
    } else {
      script.append("    DBMS_RESOURCE_MANAGER.UPDATE_PLAN_DIRECTIVE(\n");
      script.append("        PLAN => '");
      // Edit addresses the plan by the parent object name, which createControls also used, rather
      // than by getObjectName as the add branch does.
      script.append(getDBObjectName());
      script.append("',\n");
      script.append("        GROUP_OR_SUBPLAN => '");
      script.append(intStringForPLSQLCall(values.get(GROUP_OR_SUBPLAN)));
      script.append("',\n");
      script.append("        NEW_COMMENT => ''");
      // Here the comma follows NEW_COMMENT directly, so the first CPU entry carries no leading
      // comma, unlike the add branch.
      script.append(",\n");
      
      if (this.isPDB) {
        script.append("        NEW_SHARES => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL1)));
      } else {
        script.append("        NEW_"+ prefix + "_P1 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL1)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P2 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL2)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P3 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL3)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P4 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL4)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P5 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL5)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P6 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL6)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P7 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL7)));
        script.append(",\n");
        script.append("        NEW_"+ prefix + "_P8 => ");
        script.append(intStringForPLSQLCall(values.get(LEVEL8)));
      }
      
      // The group limits mirror the add branch, with a NEW_ prefix on each parameter name.
      if (this.isGroup) {
        script.append(",\n");
        script.append("        NEW_ACTIVE_SESS_POOL_P1 => ");
        script.append(intStringForPLSQLCall(values.get(MAX_NUMBER_ACTIVE_SESSIONS)));
        script.append(",\n");
        script.append("        NEW_QUEUEING_P1 => "); 
        script.append(intStringForPLSQLCall(values.get(QUEUE_TIMEOUT))); 
        script.append(",\n");
        script.append("        NEW_PARALLEL_DEGREE_LIMIT_P1 => ");
        script.append(intStringForPLSQLCall(values.get(MAX_DEGREE_PARALLELISM)));
        script.append(",\n");
        script.append("        NEW_SWITCH_GROUP => '");
        script.append(values.get(SWITCH_GROUP));
        script.append("',\n");
        script.append("        NEW_SWITCH_TIME => ");
        script.append(intStringForPLSQLCall(values.get(EXECUTION_TIME_LIMIT)));
        script.append(",\n");
        script.append("        NEW_MAX_EST_EXEC_TIME => ");
        script.append(intStringForPLSQLCall(values.get(MAX_EST_EXECUTION_TIME)));
        script.append(",\n");
        script.append("        NEW_UNDO_POOL => ");
        script.append(intStringForPLSQLCall(values.get(MAX_UNDO_SPACE)));
        script.append(",\n");
        script.append("        NEW_MAX_IDLE_TIME => ");
        script.append(intStringForPLSQLCall(values.get(MAX_IDLE_TIME)));
        script.append(",\n");
        script.append("        NEW_MAX_IDLE_BLOCKER_TIME => ");
        script.append(intStringForPLSQLCall(values.get(MAX_BLOCKING_IDLE_TIME)));
        if (is11gOrLater) {
          script.append(",\n");
          script.append("        NEW_SWITCH_IO_MEGABYTES => "); 
          script.append(intStringForPLSQLCall(values.get(IO_LIMIT))); 
          script.append(",\n");
          script.append("        NEW_SWITCH_IO_REQS => "); 
          script.append(intStringForPLSQLCall(values.get(IO_REQUEST_LIMT))); 
        }
      }
      script.append(");\n");
    }
    
    script.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
    script.append("END;\n");
    return script.toString();
  }
  
  // A missing value or -1 means the directive is unset and is passed as NULL
  private String intStringForPLSQLCall(String intString) {
    String retval;
    
    // For example 40 stays 40, while null, an empty string and -1 all give NULL; any other text,
    // including other negatives, passes through unchanged.
    if (intString == null || intString.isEmpty() || "-1".equals(intString) )
      retval = "NULL";
    else
      retval = intString;
    
    return retval;
  }
}
