/*
 * Reads the database's current control file autobackup, autobackup disk location and backup
 * optimization settings through the named query "getBackupPolicies" and shows them as dialog
 * controls. It then turns the user's choices into three RMAN CONFIGURE commands that an RMAN
 * script processor runs. createControls holds the connection lock only while the query runs, and
 * the controls are built afterwards either way. getScript reads the values back under the same
 * string keys that name the result-set columns and the controls, so those three names tie the
 * query, the controls and the script together.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditBackupPoliciesAction extends ActionDialog
{
  /**
   * Each of these constants is used as the result-set column name, as the control name and as the
   * Values key, so the query's column aliases must match them exactly.
   */
  private static final String AUTOBACKUP = "AUTOBACKUP";

  private static final String AUTOBACKUP_DISK_LOCATION = "AUTOBACKUP_DISK_LOCATION";

  private static final String BACKUP_OPTIMIZATION = "BACKUP_OPTIMIZATION";

  /**
   * An RMAN processor is returned so that the CONFIGURE lines are run as RMAN commands rather than
   * as SQL.
   */
  protected ScriptProcessor createScriptProcessor()
  {
    return new RMANScriptProcessor();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_BACKUP_POLICIES_TITLE");
  }

  /**
   * The dialog opens even when the connection cannot be locked or the query fails, and the
   * controls then start unchecked with an empty location.
   */
  protected List<ActionControl> createControls(Connection connection)
  {
    boolean autoBackup = false;
    String autoBackupDiskLocation = null;
    boolean backupOptimization = false;

    // The query runs only if the lock is granted. Otherwise the defaults declared above are used.
    if(Connections.getInstance().lock(connection))
    {
      ResultSet resultSet = null;

      try
      {
        HashMap params = new HashMap();
        final DBUtil dbUtil = DBUtil.getInstance(connection);
        // Raising errors makes a query failure arrive as the SQLException below, which is only
        // logged at WARNING level, so the dialog still shows its defaults.
        dbUtil.setRaiseError(true);
        resultSet = dbUtil.executeOracleQuery(getQuery(connection,
                              "getBackupPolicies"), params);

        if(resultSet != null)
        {
          // If the query returns several rows, the last one wins. If it returns none, the defaults
          // remain.
          while(resultSet.next())
          {
            String str = resultSet.getString(AUTOBACKUP);
            // Only the exact text "ON" counts as enabled, so "OFF" or "on" gives false.
            autoBackup = str.equals("ON");
            autoBackupDiskLocation = resultSet.getString(AUTOBACKUP_DISK_LOCATION);
            str = resultSet.getString(BACKUP_OPTIMIZATION);
            backupOptimization = str.equals("ON");
          }
        }
      }
      catch(SQLException sqle)
      {
        Logger.getLogger(getClass().getName()).log(Level.WARNING,
                               sqle.getStackTrace()[0].toString(),
                               sqle);
      }
      finally
      {
        // The finally block closes the result set and releases the connection lock even after a
        // failed query, so the connection is not left locked for later actions.
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(connection);
      }
    }

    BooleanCheckBoxActionControl autoBackupControl =
      new BooleanCheckBoxActionControl(AUTOBACKUP,
                       DbaNavigatorResources.getString("AUTOBACKUP_LABEL"),
                       autoBackup);
    TextBoxActionControl autoBackupDiskLocationControl =
      new TextBoxActionControl(AUTOBACKUP_DISK_LOCATION,
                   DbaNavigatorResources.getString("AUTOBACKUP_DISK_LOCATION_LABEL"),
                   autoBackupDiskLocation);
    BooleanCheckBoxActionControl backupOptimizationControl =
      new BooleanCheckBoxActionControl(BACKUP_OPTIMIZATION,
                       DbaNavigatorResources.getString("BACKUP_OPTIMIZATION_LABEL"),
                       backupOptimization);

    // The controls are added to the list in the order the dialog receives them, with a separator
    // before the RMAN processor control.
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(autoBackupControl);
    controls.add(autoBackupDiskLocationControl);
    controls.add(backupOptimizationControl);
    controls.add(new SeperatorActionControl());
    controls.add(new RMANScriptProcessorActionControl(connection,
                              "sqldev.rman"));

    return controls;
  }

  /**
   * The checkbox values are parsed with Boolean.parseBoolean, so only "true" (in any case) turns a
   * setting on. For example, true, "/u01/cf_%F" and false give "CONFIGURE CONTROLFILE AUTOBACKUP
   * ON;", then "...FORMAT FOR DEVICE TYPE DISK TO '/u01/cf_%F';", then "CONFIGURE BACKUP
   * OPTIMIZATION OFF;".
   */
  protected String getScript(Values values)
  {
    StringBuffer scriptBuffer = new StringBuffer();
    boolean autoBackup = Boolean.parseBoolean(values.get(AUTOBACKUP));
    String autoBackupDiskLocation = values.get(AUTOBACKUP_DISK_LOCATION);
    boolean backupOptimization = Boolean.parseBoolean(values.get(BACKUP_OPTIMIZATION));
    scriptBuffer.append("CONFIGURE CONTROLFILE AUTOBACKUP ");
    scriptBuffer.append(autoBackup ? "ON" : "OFF");
    scriptBuffer.append(";\n");
    // The location text is placed between single quotes exactly as entered, and the line is always
    // written whatever the autobackup choice is.
    scriptBuffer.append("CONFIGURE CONTROLFILE AUTOBACKUP FORMAT FOR DEVICE TYPE DISK TO '");
    scriptBuffer.append(autoBackupDiskLocation);
    scriptBuffer.append("';\n");
    scriptBuffer.append("CONFIGURE BACKUP OPTIMIZATION ");
    scriptBuffer.append(backupOptimization ? "ON" : "OFF");
    scriptBuffer.append(";\n");
    return scriptBuffer.toString();
  }
}
