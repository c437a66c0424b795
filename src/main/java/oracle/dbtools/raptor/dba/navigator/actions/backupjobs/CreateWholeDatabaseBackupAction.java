/*
 * Builds the whole-database backup dialog in either offline or online form, chosen by whether the
 * action arguments contain "OFFLINE". The title and the script control both follow that choice.
 * Only the RMAN script control is added here; the rest comes from the superclass.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class CreateWholeDatabaseBackupAction extends CreateCustomBackupAction
{
  public CreateWholeDatabaseBackupAction()
  {
    super();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString(isScriptProcessorDetached()? 
        "CREATE_WHOLE_DATABASE_OFFLINE_BACKUP_TITLE" : "CREATE_WHOLE_DATABASE_ONLINE_BACKUP_TITLE");
  }

  private RMANScriptProcessorActionControl _getScriptProcessorActionControl;
  protected RMANScriptProcessorActionControl getScriptProcessorActionControl()
  {
    return _getScriptProcessorActionControl;
  }

  protected int getOptionsControlGroupsMask()
  {
    return 7;
  }

  protected boolean isScriptProcessorDetached()
  {
    // getTitle and createControls both read this, so the title and the script control stay
    // consistent.
    return getArgs().contains("OFFLINE"); //$NON-NLS-1$
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    onCreateControls(conn);

    // The third argument is the negation of the offline check, so it is true only for an online
    // backup.
    _getScriptProcessorActionControl = new RMANScriptProcessorActionControl(conn, "sqldev.rman", !isScriptProcessorDetached());

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(_getScriptProcessorActionControl);

    return controls;

  }

}
