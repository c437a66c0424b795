/*
 * Builds the dialog controls for a tablespace backup and lets other code read back which
 * tablespaces the user picked. While holding a lock on the connection, it queries the tablespace
 * names and offers them in a selection control. That control is followed by a separator and an
 * RMAN script control, which is also kept in a field for the superclass. The static helpers read
 * the selection through the same TABLESPACES key that the selection control is created with.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class CreateTablespacesBackupAction extends CreateCustomBackupAction
{
  /**
   * Control name shared by the selection control and both static lookups, so it must stay
   * identical in all three places.
   */
  public static final String TABLESPACES = "TABLESPACES";
  public CreateTablespacesBackupAction()
  {
    super();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("CREATE_TABLESPACES_BACKUP_TITLE");
  }

  private RMANScriptProcessorActionControl _getScriptProcessorActionControl;
  /**
   * Returns null until createControls has run, because the field is assigned there.
   */
  protected RMANScriptProcessorActionControl getScriptProcessorActionControl()
  {
    return _getScriptProcessorActionControl;
  }

  protected int getOptionsControlGroupsMask()
  {
    return 7;
  }

  protected List<ActionControl> createControls(Connection conn)
  {
    // The superclass hook runs before the script control and the tablespace list are built.
    onCreateControls(conn);

    String scriptTitle = "sqldev.rman";
    _getScriptProcessorActionControl = new RMANScriptProcessorActionControl(conn, scriptTitle);

    ArrayList<String> tablespaces = new ArrayList<String>();

    Connections connections = Connections.getInstance();

    // Lock the connection while performing queries.
    if (connections.lock(conn)) {
      ResultSet rset = null;

      try {
        Map<String, String> bindParameters = new HashMap<String, String>();
        DBUtil dbutil = DBUtil.getInstance(conn);
        dbutil.setRaiseError(true);
        
        String query = getQuery(conn, "getTablespaces");
        rset = dbutil.executeOracleQuery(query, bindParameters);
        // A null result set leaves the list empty, the same as a query that returns no rows.
        if (rset != null) {
          while (rset.next()) {
            tablespaces.add(rset.getString("NAME"));
          }
        }

      } catch (SQLException sqle) {
        // The message is the top stack frame of the exception. Any names read before the failure
        // stay in the list, so the dialog still opens.
        Logger.getLogger(getClass().getName()).log(Level.WARNING, sqle.getStackTrace()[0].toString(), sqle);
      } finally {
        // The result set is closed and the lock released on both success and failure; skipping the
        // unlock would leave the connection locked for later queries.
        DBUtil.closeResultSet(rset);

        connections.unlock(conn);
      }
    }
    
    // Nothing starts selected (empty initial list), and every queried name is offered as a choice.
    SelectionActionControl tablespacesSelecter = new SelectionActionControl(TABLESPACES,
        DbaNavigatorResources.getString("TABLESPACES_LABEL"), new ArrayList<String>(),
        tablespaces);
    List<ActionControl> controls = new ArrayList<ActionControl>();
    controls.add(tablespacesSelecter);
    controls.add(new SeperatorActionControl());
    controls.add(_getScriptProcessorActionControl);

    return controls;
  }

  static public boolean hasTablespaces(ActionDialog.Lookup lookup)
  {
    // Counts as present whenever the lookup returns a list, even an empty one.
    return lookup.getList(TABLESPACES, "SELECTED_ITEMS") != null;
  }

  static public List<String> getTablespaces(ActionDialog.Lookup lookup)
  {
    return lookup.getList(TABLESPACES, "SELECTED_ITEMS");
  }

}
