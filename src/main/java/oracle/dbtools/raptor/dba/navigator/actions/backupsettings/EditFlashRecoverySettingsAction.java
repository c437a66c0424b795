/*
 * Reads the recovery file destination, the recovery area size and the flashback retention time
 * through the named query "getFlashRecoverySettings" and shows them as dialog controls, together
 * with an SPFILE-only checkbox. getScript turns the values into three ALTER SYSTEM statements that
 * share one SCOPE clause. The class does not override createScriptProcessor, so the statements go
 * to whatever processor ActionDialog supplies. As in the other actions here, the connection is
 * locked only for the duration of the query.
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
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditFlashRecoverySettingsAction extends ActionDialog
{
  private static final String FLASH_RECOVERY_FILE_DEST =
    "FLASH_RECOVERY_FILE_DEST";

  private static final String FLASH_AREA_SIZE = "FLASH_AREA_SIZE";

  private static final String FLASHBACK_RETENTION_TIME =
    "FLASHBACK_RETENTION_TIME";

  /**
   * This setting is not read from the database, so its checkbox always starts unchecked.
   */
  private static final String SPFILE_ONLY = "SPFILE_ONLY";

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_FLASH_RECOVERY_SETTINGS_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    String flashRecoveryFileDest = null;
    // These defaults, null, 0 and 0, are what the controls show when the lock is refused, the
    // query fails or no row is returned.
    long flashAreaSize = 0;
    int flashbackRetentionTime = 0;

    if(Connections.getInstance().lock(connection))
    {
      ResultSet resultSet = null;

      try
      {
        HashMap params = new HashMap();
        final DBUtil dbUtil = DBUtil.getInstance(connection);
        // With errors raised, a failed query becomes the SQLException below, which is logged while
        // the dialog still opens with the defaults.
        dbUtil.setRaiseError(true);
        resultSet =
            dbUtil.executeOracleQuery(getQuery(connection, "getFlashRecoverySettings"),
                                      params);

        if(resultSet != null)
        {
          // Only the last row's values are kept if several rows come back.
          while(resultSet.next())
          {
            flashRecoveryFileDest = resultSet.getString(FLASH_RECOVERY_FILE_DEST);
            // JDBC getLong and getInt return 0 for SQL NULL, so a null size or retention time
            // appears as 0.
            flashAreaSize = resultSet.getLong(FLASH_AREA_SIZE);
            flashbackRetentionTime =
                resultSet.getInt(FLASHBACK_RETENTION_TIME);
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
        DBUtil.closeResultSet(resultSet);
        // The lock is released in finally so that a failing query does not leave the connection
        // locked.
        Connections.getInstance().unlock(connection);
      }
    }

    TextBoxActionControl flashRecoveryFileDestControl =
      new TextBoxActionControl(FLASH_RECOVERY_FILE_DEST,
                               DbaNavigatorResources.getString("FLASH_RECOVERY_FILE_DEST_LABEL"),
                               flashRecoveryFileDest);
    // The size control is seeded with the raw long read from the database, and getScript reads it
    // back under the unit name "Bytes".
    FileSizeActionControl flashAreaSizeControl =
      new FileSizeActionControl(FLASH_AREA_SIZE,
                                DbaNavigatorResources.getString("FLASH_AREA_SIZE_LABEL"),
                                flashAreaSize);
    // The retention time is shown as text with an integer format, which is why the int is
    // converted with Integer.toString.
    TextBoxActionControl flashbackRetentionTimeControl =
      new TextBoxActionControl(FLASHBACK_RETENTION_TIME,
                               DbaNavigatorResources.getString("FLASHBACK_RETENTION_TIME_LABEL"),
                               Integer.toString(flashbackRetentionTime),
                               TextBoxActionControl.getIntegerFormat());
    BooleanCheckBoxActionControl spfileOnlyControl =
      new BooleanCheckBoxActionControl(SPFILE_ONLY,
                                       DbaNavigatorResources.getString("SPFILE_ONLY_LABEL"),
                                       false);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(flashRecoveryFileDestControl);
    controls.add(flashAreaSizeControl);
    controls.add(flashbackRetentionTimeControl);
    controls.add(spfileOnlyControl);

    return controls;
  }

  protected String getScript(Values values)
  {
    StringBuffer scriptBuffer = new StringBuffer();
    // All three statements end with the same scope suffix, SPFILE when the box is checked and BOTH
    // otherwise, and each suffix also ends the statement with ";\n".
    String scope = null;

    if(Boolean.parseBoolean(values.get(SPFILE_ONLY)))
    {
      scope = " SCOPE=SPFILE;\n";
    }
    else
    {
      scope = " SCOPE=BOTH;\n";
    }
    // The destination is wrapped in double quotes exactly as entered.
    scriptBuffer.append("ALTER SYSTEM SET db_recovery_file_dest = \"");
    scriptBuffer.append(values.get(FLASH_RECOVERY_FILE_DEST));
    scriptBuffer.append("\"");
    scriptBuffer.append(scope);
    scriptBuffer.append("ALTER SYSTEM SET db_recovery_file_dest_size = ");
    scriptBuffer.append(values.get(FLASH_AREA_SIZE, "Bytes"));
    scriptBuffer.append(scope);
    // For example, "/fra" with retention 1440 and the box unchecked gives '...
    // db_recovery_file_dest = "/fra" SCOPE=BOTH;' and "... db_flashback_retention_target = 1440
    // SCOPE=BOTH;".
    scriptBuffer.append("ALTER SYSTEM SET db_flashback_retention_target = ");
    scriptBuffer.append(values.get(FLASHBACK_RETENTION_TIME));
    scriptBuffer.append(scope);

    return scriptBuffer.toString();
  }
}
