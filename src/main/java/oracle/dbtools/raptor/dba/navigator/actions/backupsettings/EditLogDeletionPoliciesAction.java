/*
 * Reads the archived log deletion policy and backup count through the named query
 * "getLogDeletionPolicies" and shows them as a combo box and an integer text box. The text box is
 * enabled only when the selected policy is not the "none" entry. A property-change listener on the
 * combo box keeps that state current. getScript builds a single RMAN CONFIGURE ARCHIVELOG DELETION
 * POLICY command, which an RMAN script processor runs. The connection is locked only while the
 * query runs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditLogDeletionPoliciesAction extends ActionDialog
{
  private static final String ARCHIVELOG_DELETION_POLICY =
    "ARCHIVELOG_DELETION_POLICY";

  private static final String ARCHIVELOG_BACKUP_COUNT =
    "ARCHIVELOG_BACKUP_COUNT";

  /**
   * Both choices are localized resource strings, and the combo value, onChangePolicy and getScript
   * all compare against that display text rather than against a fixed keyword.
   */
  private static final String NONE =
    DbaNavigatorResources.getString("LOG_DELETION_POLICY_NONE");

  private static final String DELETE_AFTER_BACKUPS =
    DbaNavigatorResources.getString("LOG_DELETION_POLICY_AFTER_BACKUP");

  protected ScriptProcessor createScriptProcessor()
  {
    return new RMANScriptProcessor();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_LOG_DELETION_POLICIES_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    // The policy stays null and the count stays 0 when the lock is refused, the query fails or no
    // row is returned. The combo box then receives null as its initial selection.
    String archivelogDeletionPolicy = null;
    int archivelogBackupCount = 0;

    if(Connections.getInstance().lock(connection))
    {
      ResultSet resultSet = null;

      try
      {
        HashMap params = new HashMap();
        final DBUtil dbUtil = DBUtil.getInstance(connection);
        dbUtil.setRaiseError(true);
        resultSet =
            dbUtil.executeOracleQuery(getQuery(connection, "getLogDeletionPolicies"),
                                      params);

        if(resultSet != null)
        {
          // Only the last row's values are kept if several rows come back.
          while(resultSet.next())
          {
            archivelogDeletionPolicy = resultSet.getString(ARCHIVELOG_DELETION_POLICY);
            archivelogBackupCount = resultSet.getInt(ARCHIVELOG_BACKUP_COUNT);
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
        // The lock is released in finally, so a query failure does not leave the connection
        // locked.
        Connections.getInstance().unlock(connection);
      }
    }

    final ActionControl archivelogDeletionPolicyControl =
      new ComboBoxActionControl(ARCHIVELOG_DELETION_POLICY,
                                DbaNavigatorResources.getString("DELETION_POLICY_LABEL"),
                                new String[] { NONE, DELETE_AFTER_BACKUPS},
                                archivelogDeletionPolicy);
    final ActionControl archivelogBackupCountControl =
      new TextBoxActionControl(ARCHIVELOG_BACKUP_COUNT,
                               DbaNavigatorResources.getString("ARCHIVELOG_BACKUP_COUNT_LABEL"),
                               Integer.toString(archivelogBackupCount),
                               TextBoxActionControl.getIntegerFormat());

    // This first call sets the count field's enabled state from the initial selection, because the
    // listener added below reacts only to later changes.
    onChangePolicy(archivelogDeletionPolicyControl,
                   archivelogBackupCountControl);

    // The listener reruns the enable check on every property change of the combo box, whatever the
    // name of the property is.
    archivelogDeletionPolicyControl.addPropertyChangeListener(new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent event)
          {
            onChangePolicy(archivelogDeletionPolicyControl,
                           archivelogBackupCountControl);
          }
        });

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(archivelogDeletionPolicyControl);
    controls.add(archivelogBackupCountControl);
    controls.add(new SeperatorActionControl());
    controls.add(new RMANScriptProcessorActionControl(connection,
                                                      "sqldev.rman"));

    return controls;
  }

  /**
   * This method enables the count field for any selection other than the "none" text and disables
   * it for "none". For example, choosing the after-backup entry enables the field.
   */
  private void onChangePolicy(ActionControl archivelogDeletionPolicyControl,
                              ActionControl archivelogBackupCountControl)
  {
    if(archivelogDeletionPolicyControl.getValue().get().equals(NONE))
    {
      archivelogBackupCountControl.enableUI(false);
    }
    else
    {
      archivelogBackupCountControl.enableUI(true);
    }
  }

  protected String getScript(Values values)
  {
    StringBuffer scriptBuffer = new StringBuffer();
    String archivelogDeletionPolicyValue =
      values.get(ARCHIVELOG_DELETION_POLICY);
    // The count is parsed even when the policy is "none", so the field must still hold an integer.
    // Otherwise Integer.parseInt throws NumberFormatException.
    int archivelogBackupCountValue =
      Integer.parseInt(values.get(ARCHIVELOG_BACKUP_COUNT));
    scriptBuffer.append("CONFIGURE ARCHIVELOG DELETION POLICY TO ");
    // Any value other than the "none" text takes the backed-up branch. For example, a count of 2
    // gives "CONFIGURE ARCHIVELOG DELETION POLICY TO BACKED UP 2 TIMES TO DEVICE TYPE
    // 'SBT_TAPE';".
    if(archivelogDeletionPolicyValue.equals(NONE))
    {
      scriptBuffer.append("NONE");
    }
    else
    {
      scriptBuffer.append("BACKED UP ");
      scriptBuffer.append(archivelogBackupCountValue);
      scriptBuffer.append(" TIMES TO DEVICE TYPE 'SBT_TAPE'");
    }
    scriptBuffer.append(";\n");
    return scriptBuffer.toString();
  }
}
