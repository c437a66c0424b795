/*
 * Builds a tape (SBT_TAPE) backup dialog and turns its values into an RMAN script. createControls
 * records whether the database is in NOARCHIVELOG mode, and getScript reads that flag later, so
 * the controls must be created before the script. In that mode the script shuts the database down,
 * mounts it, backs it up and reopens it.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;

public class CreateTapeBackupAction extends ActionDialog
{
  public CreateTapeBackupAction()
  {
    super();
  }

  protected ScriptProcessor createScriptProcessor()
  {
    return new RMANScriptProcessor(this);
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("CREATE_TAPE_BACKUP_TITLE");
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    // Stored for getScript; until this runs the flag is false, which means no shutdown or reopen
    // steps.
    noarchiveLogMode = !DbaUtil.isArchiveLogMode(conn);

    TapeBackupControlGroup controlGroup = new TapeBackupControlGroup(conn);

    String scriptTitle = "sqldev.rman";
    RMANScriptProcessorActionControl scriptActionControl = new RMANScriptProcessorActionControl(conn, 
        scriptTitle, !noarchiveLogMode);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(controlGroup);
    controls.add(new SeperatorActionControl());
    controls.add(scriptActionControl);

    return controls;

  }

  protected String getScript(Values values)
  {
    // Missing or non-numeric values make parseInt throw NumberFormatException, and a parallelism
    // of zero or less allocates no channels inside RUN.
    int parallelism = Integer.parseInt(values.get("TAPE_PARALLELISM"));
    int recoveryWindow = Integer.parseInt(values.get("RECOVERY_WINDOW"));
    String parameters = values.get("TAPE_LIBRARY_PARAMS");
    StringBuffer script = new StringBuffer();

    if (noarchiveLogMode) {
      script.append("SHUTDOWN IMMEDIATE;\n");
      script.append("STARTUP MOUNT;\n");
    }

    script.append("RUN {\n");

    // For example, a parallelism of 2 yields channels SQLDEV_SBT_BACKUP1 and SQLDEV_SBT_BACKUP2,
    // both with the same PARMS string.
    for (int i = 0; i < parallelism; i++) {
      script.append("ALLOCATE CHANNEL SQLDEV_SBT_BACKUP");
      script.append(i+1);
      script.append(" TYPE 'SBT_TAPE' FORMAT '%U' PARMS '");
      script.append(parameters);
      script.append("';\n");
    }

    script.append("BACKUP INCREMENTAL LEVEL 1 CUMULATIVE DATABASE;\n");
    script.append("BACKUP ARCHIVELOG ALL NOT BACKED UP;\n");
    script.append("}\n");

    // A separate maintenance channel is allocated after the RUN block so that the DELETE of
    // obsolete tape backups has a tape channel.
    script.append("ALLOCATE CHANNEL FOR MAINTENANCE DEVICE TYPE 'SBT_TAPE' PARMS '");
    script.append(parameters);
    script.append("';\n");
    
    // For example, a RECOVERY_WINDOW of 7 produces "RECOVERY WINDOW OF 7 DAYS".
    script.append("DELETE NOPROMPT OBSOLETE RECOVERY WINDOW OF ");
    script.append(recoveryWindow);
    script.append(" DAYS DEVICE TYPE 'SBT_TAPE';\n");

    // Reopens the database that the script shut down and mounted at the start.
    if (noarchiveLogMode)
      script.append("ALTER DATABASE OPEN;\n");

    return script.toString();
  }

  private boolean noarchiveLogMode;
}
