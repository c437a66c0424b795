/*
 * Returns a fixed PL/SQL block that calls CREATE_SNAPSHOT with no arguments. getScript ignores the
 * dialog values, so every run takes one new workload repository snapshot.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.GlobalOperationDialog;

public class CreateSnapshotAction extends GlobalOperationDialog {
   protected String getTitle() {
      return DbaNavigatorResources.getString("CREATE_SNAPSHOT_LABEL");
   }

   protected String getScript(ActionDialog.Values values) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("BEGIN\n");
      buffer.append("    DBMS_WORKLOAD_REPOSITORY.CREATE_SNAPSHOT();\n");
      buffer.append("END;\n");
      return buffer.toString();
   }
}
