/*
 * Supplies the title, label and script for a dialog that brings the selected rollback segment
 * online. The quoted name and the ONLINE keyword go on separate lines, for example ALTER ROLLBACK
 * SEGMENT "RBS1" followed by ONLINE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.rollbacksegments;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class OnlineAction
  extends ObjectOperationDialog {
  public OnlineAction() {
    super();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("PLACE_RBSEG_ONLINE_TITLE");
  }

  protected String getObjectLabel() {
    return DbaNavigatorResources.getString("SEGMENT_NAME_LABEL");
  }

  protected String getScript(ActionDialog.Values values) {
    StringBuffer scriptBuffer = new StringBuffer();
    scriptBuffer.append("ALTER ROLLBACK SEGMENT \"");
    scriptBuffer.append(getObjectName());
    scriptBuffer.append("\"\nONLINE");
    return scriptBuffer.toString();
  }
}
