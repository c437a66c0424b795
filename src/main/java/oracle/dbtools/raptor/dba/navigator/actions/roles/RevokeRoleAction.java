/*
 * Builds the script for a dialog that revokes the selected role from the grantee stored in the
 * ROLE property. The selected object is the granted role. Example: object R1 with property R2
 * gives REVOKE "R1", a new line, then FROM "R2".
 */
package oracle.dbtools.raptor.dba.navigator.actions.roles;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class RevokeRoleAction
  extends ObjectOperationDialog {
  public RevokeRoleAction() {
    super();
  }

  protected String getTitle() {
    return DbaNavigatorResources.getString("REVOKE_ROLE_TITLE");
  }

  protected String getObjectLabel() {
    return DbaNavigatorResources.getString("ROLE_NAME_LABEL");
  }

  protected String getScript(ActionDialog.Values values) {
    StringBuffer scriptBuffer = new StringBuffer();
    scriptBuffer.append("REVOKE \"");
    scriptBuffer.append(getObjectName());
    scriptBuffer.append("\"\nFROM \"");
    scriptBuffer.append(getProperty("ROLE"));
    scriptBuffer.append("\"");
    return scriptBuffer.toString();
  }
}
