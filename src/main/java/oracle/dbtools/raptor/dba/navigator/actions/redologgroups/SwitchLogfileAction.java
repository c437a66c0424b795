/*
 * Builds a dialog whose script forces the database to switch to its next redo log group with ALTER
 * SYSTEM SWITCH LOGFILE. Before any controls exist, the connection is checked for being a
 * pluggable database. In that case an error message is shown and an exception ends control
 * creation. Otherwise the parent's controls are used, and the script ignores the entered values.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.GlobalOperationDialog;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class SwitchLogfileAction extends GlobalOperationDialog {
  @Override
  protected String getTitle() {
    return DbaNavigatorResources.getString("SWITCH_LOGFILE_TITLE");
  }
  
  /**
   * @see oracle.dbtools.raptor.ui.actions.ActionDialog#createControls(java.sql.Connection)
   */
  @Override
  protected List<ActionControl> createControls(Connection conn) {
    // The check runs before the parent builds anything, so on a PDB no controls are created at
    // all.
    if (DbaUtil.isPDB(conn))
    {
      MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"),
        DbaNavigatorResources.getString("ERROR_TITLE"), null);
      // The exception is what stops the operation after the user has seen the error dialog.
      throw new RuntimeException("not supported for pluggable database");
    }
        
    return super.createControls(conn);
  }

  /**
   * @see oracle.dbtools.raptor.ui.actions.ActionDialog#getScript(oracle.dbtools.raptor.ui.actions.ActionDialog.Values)
   */
  @Override
  protected String getScript(Values values) {
    StringBuffer script = new StringBuffer();

    script.append("ALTER SYSTEM SWITCH LOGFILE");
    
    return script.toString();
  }
}
