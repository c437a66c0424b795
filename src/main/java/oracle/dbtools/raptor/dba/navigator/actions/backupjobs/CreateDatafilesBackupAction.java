/*
 * Builds the controls for a datafile backup. After onCreateControls records whether a restart is
 * needed and the RMAN processor control is made, it reads the data file names with the package's
 * getDatafiles query and offers them in a selection control. The static helpers return the names
 * selected under the "SELECTED_ITEMS" list of the DATAFILES key.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SelectionActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class CreateDatafilesBackupAction extends CreateCustomBackupAction
{
  public static final String DATAFILES = "DATAFILES";

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("CREATE_DATAFILES_BACKUP_TITLE");
  }

  private RMANScriptProcessorActionControl _getScriptProcessorActionControl;
  protected RMANScriptProcessorActionControl getScriptProcessorActionControl()
  {
    return _getScriptProcessorActionControl;
  }

  protected int getOptionsControlGroupsMask()
  {
    // The base class passes this mask to BackupOptionsTab.
    return 7;
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    onCreateControls(conn);

    _getScriptProcessorActionControl = new RMANScriptProcessorActionControl(conn, "sqldev.rman");

    List<String> datafiles = new ArrayList<String>();
    // The query runs only if the connection can be locked; otherwise the list stays empty. The
    // finally block unlocks only after a successful lock.
    if (Connections.getInstance().lock(conn)) {
      ResultSet rset = null;
      try {
        DBUtil dbutil = DBUtil.getInstance(conn);
        dbutil.setRaiseError(true);
        rset = dbutil.executeOracleQuery(getQuery(conn, "getDatafiles"), new HashMap<String, String>());
        if (rset != null) {
          while (rset.next()) {
            // Reads each row's NAME column in the order the query returns it.
            datafiles.add(rset.getString("NAME"));
          }
        }
      } catch (SQLException sqle) {
        // A failed query is logged with its first stack frame as the message. The names read so
        // far are kept, and the controls are still built.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
      } finally {
        // Closes the result set before unlocking, on both the normal path and the error path.
        DBUtil.closeResultSet(rset);
        Connections.getInstance().unlock(conn);
      }
    }

    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(new SelectionActionControl(DATAFILES, DbaNavigatorResources.getString("DATAFILES_LABEL"),
                                            new ArrayList<String>(), datafiles));
    controls.add(new SeperatorActionControl());
    controls.add(_getScriptProcessorActionControl);
    return controls;
  }

  static public boolean hasDatafiles(ActionDialog.Lookup lookup)
  {
    // Gives true even for a selection list that is present but empty; only an absent list gives
    // false.
    return lookup.getList(DATAFILES, "SELECTED_ITEMS") != null;
  }

  static public List<String> getDatafiles(ActionDialog.Lookup lookup)
  {
    return lookup.getList(DATAFILES, "SELECTED_ITEMS");
  }
}
