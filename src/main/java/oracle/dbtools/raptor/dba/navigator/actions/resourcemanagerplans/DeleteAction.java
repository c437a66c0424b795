/*
 * Dialog for deleting the selected resource manager plan. Its script runs DELETE_PLAN_CASCADE
 * inside a fresh pending area and then submits it. The plan name comes from the selected object,
 * not from the dialog values.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagerplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

/**
 * Action that deletes resource manager plans.
 *
 */
public class DeleteAction extends ObjectOperationDialog
{

  @Override
  protected String getTitle()
  {
    return DbaNavigatorResources.getString("DELETE_PLAN_TITLE");
  }
  
  @Override
  protected String getObjectLabel()
  {
    return DbaNavigatorResources.getString("PLAN_NAME_LABEL");
  }
  
  @Override
  protected java.lang.String getScript(ActionDialog.Values values)
  {
    StringBuffer script = new StringBuffer();
    script.append("BEGIN\n");
    // Clearing first discards any pending changes left in the session before the new area is
    // created.
    script.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
    script.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
    script.append("    DBMS_RESOURCE_MANAGER.DELETE_PLAN_CASCADE(\n");
    script.append("        PLAN => '").append(getObjectName()).append("');\n");
    script.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
    script.append("END;\n");
    return script.toString();
  }
}
