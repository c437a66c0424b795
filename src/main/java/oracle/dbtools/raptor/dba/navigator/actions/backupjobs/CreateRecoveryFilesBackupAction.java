/*
 * Builds the dialog for a recovery-files backup. Its only control of its own is the RMAN script
 * processor control. The base class adds the tabs and, because this action is an instance of this
 * class, passes true for the matching BackupOptionsTab flag.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * Backs up the recovery files (those of the fast recovery area) to tape.
 */
public class CreateRecoveryFilesBackupAction extends CreateCustomBackupAction
{
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("CREATE_RECOVERY_FILES_BACKUP_TITLE");
  }

  private RMANScriptProcessorActionControl _getScriptProcessorActionControl;
  protected RMANScriptProcessorActionControl getScriptProcessorActionControl()
  {
    return _getScriptProcessorActionControl;
  }

  protected int getOptionsControlGroupsMask()
  {
    // The base class passes this mask to BackupOptionsTab.
    return 2;
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    // Called before the processor control is built, so the restart flag is already set for
    // createScriptProcessor and getScript.
    onCreateControls(conn);

    _getScriptProcessorActionControl = new RMANScriptProcessorActionControl(conn, "sqldev.rman");

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(_getScriptProcessorActionControl);
    return controls;
  }
}
