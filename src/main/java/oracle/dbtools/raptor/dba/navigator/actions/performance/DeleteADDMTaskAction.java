/*
 * Builds the script that deletes the selected advisor task by passing its name, as a quoted
 * literal, to DBMS_ADVISOR.DELETE_TASK.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteADDMTaskAction extends ObjectOperationDialog {
   protected String getTitle() {
      return DbaNavigatorResources.getString("DELETE_ADDM_TASK_TITLE");
   }

   protected String getObjectLabel() {
      return DbaNavigatorResources.getString("TASK_NAME_LABEL");
   }

   protected String getScript(ActionDialog.Values values) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("BEGIN\n");
      buffer.append("   DBMS_ADVISOR.DELETE_TASK('");
      buffer.append(escapeLiteral(getDBObjectName()));
      buffer.append("');\n");
      buffer.append("END;\n");
      return buffer.toString();
   }

   /**
    * Doubles each single quote, so a task named A'B is sent as 'A''B'; null passes through as
    * null.
    */
   private static String escapeLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }
}
