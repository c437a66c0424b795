/*
 * Builds a one-statement script that makes the selected plan the instance-wide resource manager
 * plan by setting RESOURCE_MANAGER_PLAN. There are no extra inputs; the plan name comes from the
 * selected object.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagerplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class ActivateAction extends ObjectOperationDialog {
  @Override
  protected String getTitle() {
    return DbaNavigatorResources.getString("ACTIVATE_PLAN_TITLE");
  }

  @Override
  protected String getObjectLabel() {
    return DbaNavigatorResources.getString("PLAN_NAME_LABEL");
  }

  @Override
  protected String getScript(Values values) {
        StringBuffer script = new StringBuffer();
    script.append("ALTER SYSTEM SET");
    script.append("\nRESOURCE_MANAGER_PLAN = '");
    // For a plan named P the script reads ALTER SYSTEM SET, a newline, then RESOURCE_MANAGER_PLAN
    // = 'P'.
    script.append(getObjectName());
    script.append("'");

    return script.toString();
  }
}
