/*
 * Builds a PL/SQL block that deletes the selected CDB plan through DBMS_RESOURCE_MANAGER. The
 * dialog title and object label are localized.
 */
package oracle.dbtools.raptor.dba.navigator.actions.containerrmplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

/**
 * Delete a CDB resource manager plan.
 *
 */
public class DeleteAction extends ObjectOperationDialog {

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("DELETE_PLAN_TITLE");
    }
    
    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("PLAN_NAME_LABEL");
    }
    
    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuffer buf = new StringBuffer();
        buf.append("BEGIN\n");
        // Clearing any leftover pending area before creating a new one keeps unrelated pending
        // changes out of this submit.
        buf.append("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        
        buf.append("    DBMS_RESOURCE_MANAGER.DELETE_CDB_PLAN(\n");
        // The plan name is the selected object's name; the dialog values are not used.
        buf.append("        PLAN => '"); buf.append(getObjectName()); buf.append("');\n");
        
        // The deletion takes effect only once the pending area validates and is submitted.
        buf.append("    DBMS_RESOURCE_MANAGER.VALIDATE_PENDING_AREA();\n");
        buf.append("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        buf.append("END;\n");
        
        return buf.toString();
    }
    
}
