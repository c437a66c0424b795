/*
 * Builds a dialog where the user picks a restore point, listed by a query, and generates an RMAN
 * script that flashes the whole database back to that point.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;

public class FlashbackDatabaseAction extends ActionDialog {

  private static final String RESTORE_POINT = "RESTORE_POINT"; //NOI18N


  protected ScriptProcessor createScriptProcessor() {
    return new RMANScriptProcessor();
  }
  
  protected String getTitle() {
    return DbaNavigatorResources.getString("FLASHBACK_DATABASE_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection) {
    List<ActionControl> controls = new ArrayList<ActionControl>();

    // create restore point action controls
    controls.add(new SqlComboBoxActionControl(RESTORE_POINT, DbaNavigatorResources.getString("RESTORE_POINT_NAME_LABEL"), connection, 
                  getQuery(connection, "getRestorePoints")));

    // add script processor control
    controls.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman", false));
    
    return controls;
  }

  /**
   * The order of the steps matters: the instance is shut down, started in mount state where
   * FLASHBACK DATABASE can run, flashed back, and then opened with RESETLOGS. For a restore point
   * named P the third statement is "FLASHBACK DATABASE TO RESTORE POINT 'P';". Statements are
   * joined with newlines and there is no trailing newline.
   */
  protected String getScript(Values values) {
    StringBuffer script = new StringBuffer();

    script.append("SHUTDOWN IMMEDIATE;");
    
    script.append("\nSTARTUP MOUNT;");
    
    script.append("\nFLASHBACK DATABASE TO RESTORE POINT '");
    // The selected name is inserted between single quotes exactly as returned by the control.
    script.append(values.get(RESTORE_POINT));
    script.append("';");
    
    script.append("\nALTER DATABASE OPEN RESETLOGS;");

    return script.toString();
  }
}
