/*
 * Reads the desired instance recovery time through the named query "getInstanceRecoverySettings"
 * and shows it in an integer text box next to an SPFILE-only checkbox. getScript turns the two
 * values into one ALTER SYSTEM statement for fast_start_mttr_target. The connection is locked only
 * while the query runs, and the lock is released in finally even when the query fails.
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
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditInstanceRecoverySettingsAction extends ActionDialog
{
  private static final String DESIRED_RECOVERY_TIME =
    "DESIRED_RECOVERY_TIME";

  /**
   * This setting is not queried, so its checkbox always starts unchecked.
   */
  private static final String SPFILE_ONLY = "SPFILE_ONLY";

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_INSTANCE_RECOVERY_SETTINGS_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    // This default of 0 is shown when the lock is refused, the query fails, no row comes back or
    // the column is SQL NULL, because getInt returns 0 in that case.
    int desiredRecoveryTime = 0;

    if(Connections.getInstance().lock(connection))
    {
      ResultSet resultSet = null;

      try
      {
        HashMap params = new HashMap();
        final DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        resultSet =
            dbUtil.executeOracleQuery(getQuery(connection,
                                               "getInstanceRecoverySettings"),
                                      params);

        if(resultSet != null)
        {
          // The last returned row wins if more than one row comes back.
          while(resultSet.next())
          {
            desiredRecoveryTime =
                resultSet.getInt(DESIRED_RECOVERY_TIME);
          }
        }
      }
      catch(SQLException sqle)
      {
        // The failure is logged at WARNING level and not rethrown, so the dialog still opens with
        // the default value.
        Logger.getLogger(getClass().getName()).log(Level.WARNING,
                                                   sqle.getStackTrace()[0].toString(),
                                                   sqle);
      }
      finally
      {
        DBUtil.closeResultSet(resultSet);
        Connections.getInstance().unlock(connection);
      }
    }

    TextBoxActionControl desiredRecoveryTimeControl =
      new TextBoxActionControl(DESIRED_RECOVERY_TIME,
                               DbaNavigatorResources.getString("DESIRED_RECOVERY_TIME_LABEL"),
                               Integer.toString(desiredRecoveryTime),
                               TextBoxActionControl.getIntegerFormat());
    BooleanCheckBoxActionControl spfileOnlyControl =
      new BooleanCheckBoxActionControl(SPFILE_ONLY,
                                       DbaNavigatorResources.getString("SPFILE_ONLY_LABEL"),
                                       false);

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(desiredRecoveryTimeControl);
    controls.add(spfileOnlyControl);

    return controls;
  }

  protected String getScript(Values values)
  {
    StringBuffer scriptBuffer = new StringBuffer();
    // Integer.parseInt throws NumberFormatException on text that is not a whole number. The
    // integer format on the control is what is expected to keep the value parseable.
    int desiredRecoveryTime = Integer.parseInt(values.get(DESIRED_RECOVERY_TIME));
    boolean spfileOnly = Boolean.parseBoolean(values.get(SPFILE_ONLY));
    scriptBuffer.append("ALTER SYSTEM SET fast_start_mttr_target = ");
    scriptBuffer.append(desiredRecoveryTime);
    scriptBuffer.append(" SCOPE=");
    // For example, 300 with the box unchecked gives exactly "ALTER SYSTEM SET
    // fast_start_mttr_target = 300 SCOPE=BOTH", and the method appends nothing after the scope
    // word.
    if(spfileOnly)
    {
      scriptBuffer.append("SPFILE");
    }
    else
    {
      scriptBuffer.append("BOTH");
    }

    return scriptBuffer.toString();
  }
}
