/*
 * Confirmation dialog that clears one redo log group by running ALTER DATABASE CLEAR LOGFILE GROUP
 * followed by the group number. For a pluggable database it shows an error and throws before any
 * controls are built.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class ClearLogfileAction extends ObjectOperationDialog {
   protected String getTitle() {
      return DbaNavigatorResources.getString("CLEAR_LOGFILE_TITLE");
   }
   
   protected String getObjectLabel() {
      return DbaNavigatorResources.getString("GROUP_LABEL");
   }

   @Override
   protected String getObjectName() {
      // Drops the first character of the navigator object name, so a name like x3 becomes 3. An
      // empty name throws StringIndexOutOfBoundsException.
      return super.getObjectName().substring(1);
   }
   
   @Override
   protected List<ActionControl> createControls(Connection connection) {
	  if (DbaUtil.isPDB(connection)) {
	    MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"), DbaNavigatorResources.getString("ERROR_TITLE"), null);  
	    // Thrown after the message is shown, so that dialog creation stops instead of continuing
	    // with a statement the pluggable database cannot run.
	    throw new RuntimeException("not supported for pluggable database");
	  }
	  return super.createControls(connection);
   }

   @Override
   protected String getScript(ActionDialog.Values values) {
      StringBuffer script = new StringBuffer();
      script.append("ALTER DATABASE\n");
      script.append("CLEAR LOGFILE GROUP ");
      // Calls the override above, so the script gets the bare group number.
      script.append(getObjectName());
      return script.toString();
   }
}
