/*
 * Builds a dialog that creates a new resource manager plan, creates one like an existing plan, or
 * edits an existing plan. It turns the entered values into a DBMS_RESOURCE_MANAGER PL/SQL block.
 * The operation comes from the action arguments. createControls reads the database version and PDB
 * status and prefills the fields from the source plan; for create-like it also loads the source
 * plan's directives into a list. checkAllowApplyScript rejects plan names that contain whitespace.
 * getScript reads the flags and the directive list that createControls stored, so it relies on
 * createControls having run first on the same instance.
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
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Action that creates/edits resource manager plans.
 *
 */
public class CreateEditAction extends ActionDialog
{
  /**
   * Keys shared by the controls and the submitted values map; checkAllowApplyScript and getScript
   * look values up by these same strings.
   */
  private static final String PLAN_NAME = "PlanName";
  private static final String DESCRIPTION = "Description";
  private static final String MGMT_METHOD = "ManagementMethod";
  private static final String COPY_DIRECTIVES = "CopyDirectives";


  /**
   * Set by createControls from DbaUtil; when true, each copied directive carries only the first
   * CPU level.
   */
  private boolean isPDB;
  /**
   * Stays false if reading the database version fails, which makes getScript emit the older
   * CPU_MTH and CPU_P* parameter names instead of the MGMT_* ones.
   */
  private boolean is11gOrLater;

  /**
   * Directive of a consumer group or subplan, copied from the source plan when creating a plan
   * like it.
   */
  private class Directive
  {
    /**
     * True when the source row's TYPE is CONSUMER_GROUP; only then are the fields after the CPU
     * levels filled and written to the script.
     */
    boolean isGroup;
    String  groupOrSubPlan;
    /**
     * Each Integer is null when the source column was null or not an integer, and is then written
     * as NULL in the generated call.
     */
    Integer cpuP1;
    Integer cpuP2;
    Integer cpuP3;
    Integer cpuP4;
    Integer cpuP5;
    Integer cpuP6;
    Integer cpuP7;
    Integer cpuP8;
    Integer activeSessPoolP1;
    Integer queueingP1;
    Integer parallelDegreeLimitP1;
    String switchGroup;
    Integer switchTime;
    Integer maxEstExecTime;
    Integer undoPool;
    Integer maxIdleTime;
    Integer maxIdleBlockerTime;
    Integer switchIOMegabytes;
    Integer switchIOReqs;
  }

  @Override
  protected String getTitle()
  {
    String ret = null;
    // Both create variants share the create title; only EDIT gets its own title.
    if( getOperation() == Operation.EDIT ) {
      ret = DbaNavigatorResources.getString("EDIT_PLAN_TITLE");
    } else {
      ret = DbaNavigatorResources.getString("CREATE_PLAN_TITLE");
    }
    return ret;
  }
  
  private enum Operation { CREATE_NEW, CREATE_LIKE, EDIT }

  private Operation getOperation()
  {
    // The action argument must be exactly CREATE_NEW, CREATE_LIKE or EDIT; any other string makes
    // Enum.valueOf throw IllegalArgumentException.
    return Operation.valueOf(getArgs());
  }
  
  /**
   * Filled only for CREATE_LIKE, by loadDirectives; getScript walks it only when copying
   * directives is requested.
   */
  private ArrayList<Directive> directives;
  
  @Override
  protected List<ActionControl> createControls(Connection conn)
  {
    isPDB = DbaUtil.isPDB(conn);
    
    boolean is9i = false;
    try {
      // Version 9 only narrows the management method choices, while 11 and later switches the
      // parameter names used in the script.
      is9i = conn.getMetaData().getDatabaseMajorVersion() == 9;
      is11gOrLater = conn.getMetaData().getDatabaseMajorVersion() >= 11;
    } catch( SQLException ex ){
      Logger logger = Logger.getLogger(getClass().getName());
      // Logs the failure and continues with both version flags left false.
      logger.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
    }    
    
    Operation op = getOperation();
    String planName = getObjectName();
    String enterValueString = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
    String description = "";
    String mgmtMethod = "EMPHASIS";

    // The source plan is read only when one exists and the connection lock is obtained; otherwise
    // the fields keep their defaults, an empty description and EMPHASIS.
    if( op != Operation.CREATE_NEW && Connections.getInstance().lock(conn) ) {
      ResultSet rs = null;
      try {
        HashMap inputs = new HashMap();
        inputs.put("PLANNAME", planName);
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true);
        rs = dbUtil.executeOracleQuery(getQuery(conn, "getPlan"), inputs);
        if( rs != null ){
          // If several rows come back, the last row's values remain; with no rows the defaults
          // stay.
          while( rs.next() ) {
            description = rs.getString("COMMENTS");
            mgmtMethod = rs.getString("MGMT_METHOD");
            if( op == Operation.EDIT ) {
              // For EDIT the plan name control gets the existing name instead of the prompt
              // string; create-like keeps the prompt so that a new name is entered.
              enterValueString = planName; 
            }
          }
        }
      } catch( SQLException ex ) {
        Logger logger = Logger.getLogger(getClass().getName());
        logger.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      } finally {
          DBUtil.closeResultSet(rs);
          // Released in finally so the connection is unlocked even when the query throws.
          Connections.getInstance().unlock(conn);
      }    
    }

    ActionControl planNameControl = new TextBoxActionControl(
      PLAN_NAME,
      DbaNavigatorResources.getString("PLAN_NAME_LABEL"),
      enterValueString);
    
    ActionControl descriptionControl = new TextBoxActionControl(
      DESCRIPTION, 
      DbaNavigatorResources.getString("DESCRIPTION_LABEL"),
      description
      );
    
    ActionControl mgmtMethodControl = new ComboBoxActionControl(
      MGMT_METHOD,
      DbaNavigatorResources.getString("MANAGEMENT_METHOD_LABEL"),
      (is9i ? new String[] {"EMPHASIS"} : new String[] {"EMPHASIS", "RATIO"}),
      mgmtMethod);
    
    ActionControl copyDirectivesControl;
    // The copy checkbox exists only for create-like and starts checked.
    if( op == Operation.CREATE_LIKE ) {
      copyDirectivesControl = new BooleanCheckBoxActionControl(
        COPY_DIRECTIVES, 
        DbaNavigatorResources.getString("COPY_DIRECTIVES_LABEL"), 
        true );
    } else {
      copyDirectivesControl = null;
    }

    if( op == Operation.EDIT ) {
      // The name identifies the plan being updated, so it cannot be changed during an edit.
      planNameControl.setEditable(false);
    }
    
    ArrayList<ActionControl> controls = new ArrayList();
    controls.add(planNameControl);
    controls.add(descriptionControl);
    controls.add(mgmtMethodControl);
    if( copyDirectivesControl != null ) {
      controls.add(copyDirectivesControl);
      // Directives load only when the checkbox exists, that is for CREATE_LIKE, and they load now
      // whether or not the box later stays checked.
      loadDirectives(conn);
    }

    return controls;
  }

  /**
   * Load group and subplan directives from the source plan and put them in 'directives' 
   * list. Ignore NumberFormatExceptions for directive values because they will be NULLs.
   * 
   * @param conn database connection
   */
  private void loadDirectives(Connection conn)
  {
    directives = new ArrayList<>();

    // If the lock cannot be taken the list stays empty and no directives are copied.
    if( Connections.getInstance().lock(conn) ) {
      ResultSet rs = null;
      try {
        HashMap inputs = new HashMap();
        inputs.put("PLAN", getObjectName());
        DBUtil dbUtil = DBUtil.getInstance(conn);
        dbUtil.setRaiseError(true);
        rs = dbUtil.executeOracleQuery(getQuery(conn, "getDirectivesForCreateLike"), inputs);
        if( rs != null ){
          while( rs.next() ) {
            Directive directive = new Directive();
            // Any TYPE other than CONSUMER_GROUP is treated as a subplan, which keeps only the CPU
            // levels.
            directive.isGroup = rs.getString("TYPE").equals("CONSUMER_GROUP");
            directive.groupOrSubPlan = rs.getString("GROUP_OR_SUBPLAN");
            directive.cpuP1 = getDirective(rs, "CPU_P1");
            directive.cpuP2 = getDirective(rs, "CPU_P2");
            directive.cpuP3 = getDirective(rs, "CPU_P3");
            directive.cpuP4 = getDirective(rs, "CPU_P4");
            directive.cpuP5 = getDirective(rs, "CPU_P5");
            directive.cpuP6 = getDirective(rs, "CPU_P6");
            directive.cpuP7 = getDirective(rs, "CPU_P7");
            directive.cpuP8 = getDirective(rs, "CPU_P8");
            if( directive.isGroup ) {
              directive.activeSessPoolP1 = getDirective(rs, "ACTIVE_SESS_POOL_P1");
              directive.queueingP1 = getDirective(rs, "QUEUEING_P1");
              directive.parallelDegreeLimitP1 = getDirective(rs, "PARALLEL_DEGREE_LIMIT_P1");
              directive.switchGroup = rs.getString("SWITCH_GROUP");
              directive.switchTime = getDirective(rs, "SWITCH_TIME");
              directive.maxEstExecTime = getDirective(rs, "MAX_EST_EXEC_TIME");
              directive.undoPool = getDirective(rs, "UNDO_POOL");
              directive.maxIdleTime = getDirective(rs, "MAX_IDLE_TIME");
              directive.maxIdleBlockerTime = getDirective(rs, "MAX_IDLE_BLOCKER_TIME");
              // The I/O switch columns are read only on 11g and later, matching the parameters
              // that getScript writes there.
              if( is11gOrLater ) {
                directive.switchIOMegabytes = getDirective(rs, "SWITCH_IO_MEGABYTES");
                directive.switchIOReqs = getDirective(rs, "SWITCH_IO_REQS");
              }
            }
            
            directives.add(directive);
          }
        }
      } catch( SQLException ex ) {
        Logger logger = Logger.getLogger(getClass().getName());
        logger.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
      } finally {
          DBUtil.closeResultSet(rs);
          Connections.getInstance().unlock(conn);
      }    
    }    
  }  

  /**
   * Reads the column as text and parses it. A null or non-integer value makes parseInt throw
   * NumberFormatException, which is swallowed so the result is null; for example "25" gives 25 and
   * a null column gives null. SQLException still propagates.
   */
  private Integer getDirective(ResultSet rs, String string) throws SQLException
  {
    Integer ret = null;
    try {
      String s = rs.getString(string);
      ret = Integer.parseInt(s);
    } catch( NumberFormatException nfe ){}
    return ret;
  }

  @Override
  protected void checkAllowApplyScript() throws IllegalStateException
  {
    // Rejects names containing a space, newline, carriage return, form feed or tab; for example
    // "DAY PLAN" fails at the space, and the resource message becomes the exception text.
    String planName = getValues().get(PLAN_NAME);
    
    String whitespaces = " \n\r\f\t";
    boolean containsWhitespace = false;
    for( int i=0;i<whitespaces.length();i++){
      if( planName.indexOf(whitespaces.charAt(i)) >= 0 ) {
        containsWhitespace = true;
        break;
      }
    }
    
    if( containsWhitespace ) {
      throw new IllegalStateException(DbaNavigatorResources.getString("PLAN_NAME_CONTAINS_SPACE_ERROR"));
    }
  }
  
  @Override
  protected String getScript(ActionDialog.Values values)
  {
    // Every branch sits between clearing and creating a pending area at the start and submitting
    // it at the end, so the plan and directive changes are staged and then submitted together.
    StringBuffer script = new StringBuffer();
    script.append("BEGIN\n");
    script.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
    script.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    if( getOperation() != Operation.EDIT ) {
      script.append("    DBMS_RESOURCE_MANAGER.CREATE_PLAN(\n");
      script.append("        PLAN => '").append(escapeQuotes(values.get(PLAN_NAME))).append("',\n");
      script.append("        COMMENT => '").append(escapeQuotes(values.get(DESCRIPTION))).append("',\n");
      // 11g and later take MGMT_MTH, earlier versions CPU_MTH; the method value comes from the
      // fixed combo choices.
      if( is11gOrLater ) {
        script.append("        MGMT_MTH => '");  
      } else {
        script.append("        CPU_MTH => '");
      }
      script.append(values.get(MGMT_METHOD)).append("');\n");

      if( getOperation() != Operation.CREATE_LIKE || 
          !Boolean.parseBoolean(values.get(COPY_DIRECTIVES)) ) 
      {
        // Create OTHER_GROUPS plan directive, unless we have a "create like" operation that 
        // copies directives, in which case OTHER_GROUPS dir will be copied from original plan
        script.append("    DBMS_RESOURCE_MANAGER.CREATE_PLAN_DIRECTIVE(\n");
        script.append("        PLAN => '").append(escapeQuotes(values.get(PLAN_NAME))).append("',\n");
        script.append("        GROUP_OR_SUBPLAN => 'OTHER_GROUPS',\n");
        script.append("        COMMENT => '');\n");
      }
    } else {
      // Editing updates only the comment and the management method of the plan named in the
      // read-only field.
      script.append("    DBMS_RESOURCE_MANAGER.UPDATE_PLAN(\n");
      script.append("        PLAN => '").append(escapeQuotes(values.get(PLAN_NAME))).append("',\n");
      script.append("        NEW_COMMENT => '").append(escapeQuotes(values.get(DESCRIPTION))).append("',\n");
      if( is11gOrLater ) {
        script.append("        NEW_MGMT_MTH => '");  
      } else {
        script.append("        NEW_CPU_MTH => '");
      }
      script.append(values.get(MGMT_METHOD)).append("');\n");
    }
    
    if( getOperation() == Operation.CREATE_LIKE && 
        Boolean.parseBoolean(values.get(COPY_DIRECTIVES)) ) 
    {
      // Prefix for the CPU level parameters: MGMT_P1..P8 on 11g and later, CPU_P1..P8 before that.
      String cpu = is11gOrLater ? "MGMT" : "CPU";
      
      for( Directive d : directives ) {
        script.append("    DBMS_RESOURCE_MANAGER.CREATE_PLAN_DIRECTIVE(\n");
        script.append("        PLAN => '").append(escapeQuotes(values.get(PLAN_NAME))).append("',\n");
        script.append("        GROUP_OR_SUBPLAN => '").append(d.groupOrSubPlan).append("',\n");
        script.append("        COMMENT => ''");
        script.append(",\n");
        // Null values become the literal NULL through intStringForPLSQLCall; for example a cpuP1
        // of 40 on 11g writes MGMT_P1 => 40.
        script.append("        " + cpu + "_P1 => ").append(intStringForPLSQLCall(d.cpuP1)).append(",\n");
        // In a PDB only the first CPU level is written.
        if( !isPDB ) {
          script.append("        " + cpu + "_P2 => ").append(intStringForPLSQLCall(d.cpuP2)).append(",\n");
          script.append("        " + cpu + "_P3 => ").append(intStringForPLSQLCall(d.cpuP3)).append(",\n");
          script.append("        " + cpu + "_P4 => ").append(intStringForPLSQLCall(d.cpuP4)).append(",\n");
          script.append("        " + cpu + "_P5 => ").append(intStringForPLSQLCall(d.cpuP5)).append(",\n");
          script.append("        " + cpu + "_P6 => ").append(intStringForPLSQLCall(d.cpuP6)).append(",\n");
          script.append("        " + cpu + "_P7 => ").append(intStringForPLSQLCall(d.cpuP7)).append(",\n");
          script.append("        " + cpu + "_P8 => ").append(intStringForPLSQLCall(d.cpuP8)).append(",\n");
        }
        if( d.isGroup ) {
          script.append("        ACTIVE_SESS_POOL_P1 => ").append(intStringForPLSQLCall(d.activeSessPoolP1)).append(",\n");
          script.append("        QUEUEING_P1 => ").append(intStringForPLSQLCall(d.queueingP1)).append(",\n");
          script.append("        PARALLEL_DEGREE_LIMIT_P1 => ").append(intStringForPLSQLCall(d.parallelDegreeLimitP1)).append(",\n");
          // A null switch group is written as an empty string literal rather than NULL.
          script.append("        SWITCH_GROUP => '");
          if( d.switchGroup != null ) {
           script.append(d.switchGroup);
          }
          script.append("',\n");
          script.append("        SWITCH_TIME => ").append(intStringForPLSQLCall(d.switchTime)).append(",\n");
          script.append("        MAX_EST_EXEC_TIME => ").append(intStringForPLSQLCall(d.maxEstExecTime)).append(",\n");
          script.append("        UNDO_POOL => ").append(intStringForPLSQLCall(d.undoPool)).append(",\n");
          script.append("        MAX_IDLE_TIME => ").append(intStringForPLSQLCall(d.maxIdleTime)).append(",\n");
          // No trailing separator is written here, so a group directive ends cleanly whether or
          // not the 11g I/O parameters follow.
          script.append("        MAX_IDLE_BLOCKER_TIME => ").append(intStringForPLSQLCall(d.maxIdleBlockerTime));
          if( is11gOrLater ) {
            script.append(",\n");
            script.append("        SWITCH_IO_MEGABYTES => ").append(intStringForPLSQLCall(d.switchIOMegabytes)).append(",\n");
            script.append("        SWITCH_IO_REQS => ").append(intStringForPLSQLCall(d.switchIOReqs));
          }
        }
        // Group directives already end without a separator; for a subplan in a PDB, for example,
        // the trim removes the separator after the P1 line.
        if( !d.isGroup ) script.setLength(script.length() - 2); // drop the ",\n" after the last level
        script.append(");\n");
      }
    }
    
    script.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
    script.append("END;\n");
    return script.toString();
  }
  
  private String intStringForPLSQLCall(Integer i)
  {
    // Used for every numeric directive parameter so that missing values pass as SQL NULL.
    return (i == null) ? "NULL" : i.toString();
  }

  // Doubles single quotes so the value can sit inside a PL/SQL string literal
  private String escapeQuotes(String s)
  {
    return (s == null) ? null : s.replace("'", "''");
  }
}
