/*
 * Confirmation dialog that drops one redo log member by putting the full object name, quoted, into
 * ALTER DATABASE DROP LOGFILE MEMBER. Unlike the group dialogs, it does not trim the name and has
 * no pluggable database check.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteMemberAction extends ObjectOperationDialog {
   protected String getTitle() {
      return DbaNavigatorResources.getString("DELETE_MEMBER_TITLE");
   }
   
   protected String getObjectLabel() {
      return DbaNavigatorResources.getString("MEMBER_LABEL");
   }

   @Override
   protected String getScript(ActionDialog.Values values) {
      StringBuffer script = new StringBuffer();
      script.append("ALTER DATABASE\n");
      script.append("DROP LOGFILE MEMBER '");
      // The member path is used exactly as named, with no trimming, between single quotes.
      script.append(getObjectName());
      script.append("'");
      return script.toString();
   }
}
