/*
 * Dialog that removes one directive from a resource manager plan. The selected node supplies both
 * names: the parent object name is the plan, and the child name is the consumer group or subplan.
 * The script deletes that pairing inside a cleared, newly created and submitted pending area.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagerplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class RemoveItemAction extends ObjectOperationDialog
{
    @Override
    protected String getTitle()
    {
        return DbaNavigatorResources.getString("REMOVE_ITEM_TITLE");
    }
    
    @Override
    protected String getObjectLabel()
    {
        return DbaNavigatorResources.getString("GROUP_OR_SUBPLAN_NAME_LABEL");
    }
    
    protected String getScript(ActionDialog.Values values)
    {
        // Both names come from the selected tree object; the dialog values are not consulted.
        String childName = getDBObjectChildName();
        String parentName = getDBObjectName();
        StringBuffer script = new StringBuffer();
        script.append("BEGIN\n");
        script.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        script.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        script.append("    DBMS_RESOURCE_MANAGER.DELETE_PLAN_DIRECTIVE(\n");
        script.append("        PLAN => '").append(parentName).append("',\n");
        script.append("        GROUP_OR_SUBPLAN => '").append(childName).append("');\n");
        script.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        script.append("END;\n");
        return script.toString(); 
    }
}
