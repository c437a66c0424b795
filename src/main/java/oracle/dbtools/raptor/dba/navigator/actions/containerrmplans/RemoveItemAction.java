/*
 * Builds a PL/SQL block that deletes one PDB directive from a CDB plan, inside a fresh pending
 * area that is validated and submitted. The dialog labels the selected object as a PDB name.
 */
package oracle.dbtools.raptor.dba.navigator.actions.containerrmplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

/**
 * Remove a directive from a CDB resource manager plan.
 *
 */
public class RemoveItemAction extends ObjectOperationDialog {

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("REMOVE_ITEM_TITLE");
    }
    
    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("PDB_NAME_LABEL");
    }
    
    @Override
    protected String getScript(ActionDialog.Values values) {
        // The selected node is a directive: its child name is the PDB and its object name is the
        // plan. Both come from the selection, not from the dialog values.
        String pdbname = getDBObjectChildName();
        String planname = getDBObjectName();
 
        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN\n");
        buf.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        // Clearing first drops any leftover pending changes, so only this deletion is submitted.
        buf.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        
        buf.append("    DBMS_RESOURCE_MANAGER.DELETE_CDB_PLAN_DIRECTIVE(\n");
        buf.append("        PLAN => '"); buf.append(planname); buf.append("',\n");
        buf.append("        PLUGGABLE_DATABASE => '"); buf.append(pdbname); buf.append("');\n");
        buf.append("    DBMS_RESOURCE_MANAGER.VALIDATE_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        buf.append("END;\n");
        
        return buf.toString();
    }
    
}
