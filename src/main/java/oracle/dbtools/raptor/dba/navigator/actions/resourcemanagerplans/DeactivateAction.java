/*
 * Dialog for deactivating a resource manager plan. Its script sets the system
 * RESOURCE_MANAGER_PLAN parameter to an empty string, which leaves no plan active. Neither the
 * values argument nor the selected plan name is used in the script.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagerplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

/**
 * Action that deactivates resource manager plans.
 *
 */
public class DeactivateAction extends ObjectOperationDialog
{
  @Override
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("DEACTIVATE_PLAN_TITLE");
  }
  
  @Override
  protected String getObjectLabel()
  {
    return DbaNavigatorResources.getString("PLAN_NAME_LABEL");
  }
  
  protected String getScript(ActionDialog.Values values)
  {
    StringBuffer script = new StringBuffer();
    script.append("ALTER SYSTEM SET");
    script.append("\nRESOURCE_MANAGER_PLAN = ''");
    return script.toString();
  }
}
