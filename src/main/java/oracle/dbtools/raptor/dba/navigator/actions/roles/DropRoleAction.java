/*
 * Supplies the title, label and script for a dialog that drops the selected role. The role name is
 * wrapped in double quotes, so it is matched exactly, case included: a role APP_READ gives DROP
 * ROLE "APP_READ".
 */
package oracle.dbtools.raptor.dba.navigator.actions.roles;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DropRoleAction
  extends ObjectOperationDialog {
  public DropRoleAction() {
    super();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("DROP_ROLE_TITLE");
  }

  protected String getObjectLabel() {
    return DbaNavigatorResources.getString("ROLE_NAME_LABEL");
  }

  protected String getScript(ActionDialog.Values values) {
    StringBuffer scriptBuffer = new StringBuffer();
    scriptBuffer.append("DROP ROLE \"");
    scriptBuffer.append(getObjectName());
    scriptBuffer.append("\"");
    return scriptBuffer.toString();
  }
}
