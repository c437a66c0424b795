/*
 * Supplies the title, label and script for a dialog that takes the selected rollback segment
 * offline. The quoted name and the OFFLINE keyword go on separate lines, for example ALTER
 * ROLLBACK SEGMENT "RBS1" followed by OFFLINE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.rollbacksegments;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class OfflineAction
  extends ObjectOperationDialog {
  public OfflineAction() {
    super();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("TAKE_RBSEG_OFFLINE_TITLE");
  }

  protected String getObjectLabel() {
    return DbaNavigatorResources.getString("SEGMENT_NAME_LABEL");
  }

  protected String getScript(ActionDialog.Values values) {
    StringBuffer scriptBuffer = new StringBuffer();
    scriptBuffer.append("ALTER ROLLBACK SEGMENT \"");
    scriptBuffer.append(getObjectName());
    scriptBuffer.append("\"\nOFFLINE");
    return scriptBuffer.toString();
  }
}
