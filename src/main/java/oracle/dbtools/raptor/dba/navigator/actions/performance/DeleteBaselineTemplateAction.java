/*
 * Drops a baseline template whose selected object name has the form name/dbid. The two getters
 * split that form, and getScript passes a quoted name and an unquoted id to
 * DROP_BASELINE_TEMPLATE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteBaselineTemplateAction extends ObjectOperationDialog {
   protected String getTitle() {
      return DbaNavigatorResources.getString("DELETE_BASELINE_TEMPLATE_TITLE");
   }

   /**
    * The part before the first "/", e.g. "T1" from "T1/12345".
    */
   protected String getObjectName() {
      return super.getObjectName().split("/")[0];
   }

   /**
    * The second "/"-separated part, "12345" in the example above.
    */
   protected String getDbId() {
      return super.getObjectName().split("/")[1];
   }

   protected String getObjectLabel() {
      return DbaNavigatorResources.getString("TEMPLATE_NAME_LABEL");
   }

   protected String getScript(ActionDialog.Values values) {
      StringBuilder buffer = new StringBuilder();
      buffer.append("BEGIN\n");
      buffer.append("   DBMS_WORKLOAD_REPOSITORY.DROP_BASELINE_TEMPLATE('");
      buffer.append(escapeLiteral(getObjectName()));
      buffer.append("', ");
      buffer.append(getDbId());
      buffer.append(");\n");
      buffer.append("END;\n");
      return buffer.toString();
   }

   private static String escapeLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }
}
