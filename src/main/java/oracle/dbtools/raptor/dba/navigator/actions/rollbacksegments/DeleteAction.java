/*
 * Supplies the title, label and script for a dialog that drops the selected rollback segment. The
 * name is double-quoted so it matches exactly, case included: segment RBS1 gives DROP ROLLBACK
 * SEGMENT "RBS1".
 */
package oracle.dbtools.raptor.dba.navigator.actions.rollbacksegments;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteAction
  extends ObjectOperationDialog {
  public DeleteAction() {
    super();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("DELETE_ROLLBACK_SEGMENT_LABEL");
  }

  protected String getObjectLabel() {
    return DbaNavigatorResources.getString("SEGMENT_NAME_LABEL");
  }

  protected String getScript(ActionDialog.Values values) {
    StringBuffer scriptBuffer = new StringBuffer();
    scriptBuffer.append("DROP ROLLBACK SEGMENT \"");
    scriptBuffer.append(getObjectName());
    scriptBuffer.append("\"");
    return scriptBuffer.toString();
  }
}
