/*
 * Global dialog with no object or inputs; its script is always the fixed statement ALTER SYSTEM
 * CHECKPOINT.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.GlobalOperationDialog;

public class ForceCheckpointAction extends GlobalOperationDialog {
   protected String getTitle() {
      return DbaNavigatorResources.getString("FORCE_CHECKPOINT_TITLE");
   }
   
   @Override
   protected String getScript(ActionDialog.Values values) {
      StringBuffer script = new StringBuffer();
      script.append("ALTER SYSTEM CHECKPOINT");
      return script.toString();
   }
}
