/*
 * Drops a workload repository baseline, with a checkbox choosing whether its snapshot data is
 * purged as well. The selected object name holds the baseline name and the database id separated
 * by "/". The two overridden getters split it so getScript can pass both to DROP_BASELINE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;

public class DeleteBaselineAction extends ActionDialog {
   private final static String BASELINE_NAME  = "BaselineName";
   private final static String PURGE          = "Purge";

   protected String getTitle() {
      return DbaNavigatorResources.getString("DELETE_BASELINE_TITLE");
   }

   /**
    * Takes the text before the first "/", so "B1/12345" gives "B1".
    */
   protected String getObjectName() {
      return super.getObjectName().split("/")[0];
   }

   /**
    * Takes the second "/"-separated part, "12345" in the example above, which getScript appends
    * unquoted as a number.
    */
   protected String getDbId() {
      return super.getObjectName().split("/")[1];
   }

   protected List<ActionControl> createControls(Connection conn) {
      ActionControl baselineNameCtl =
         new TextBoxActionControl(BASELINE_NAME, DbaNavigatorResources.getString("BASELINE_NAME_LABEL"), getObjectName());

      ActionControl purgeCtl = new BooleanCheckBoxActionControl(PURGE, DbaNavigatorResources.getString("PURGE_UNDERLYING_DATA_LABEL"), false);

      ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
      controls.add(baselineNameCtl);
      controls.add(purgeCtl);

      return controls;
   }

   protected String getScript(ActionDialog.Values values) {

      StringBuilder buffer = new StringBuilder();
      buffer.append("BEGIN\n");
      buffer.append("   DBMS_WORKLOAD_REPOSITORY.DROP_BASELINE('");
      buffer.append(escapeLiteral(getObjectName()));
      buffer.append("', ");
      // Only a value of "true", in any case, gives TRUE; anything else gives FALSE.
      buffer.append(Boolean.parseBoolean(values.get(PURGE))?"TRUE":"FALSE");
      buffer.append(", ");
      buffer.append(getDbId());
      buffer.append(");\n");
      buffer.append("END;\n");
      return buffer.toString();
   }

   private static String escapeLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }
}
