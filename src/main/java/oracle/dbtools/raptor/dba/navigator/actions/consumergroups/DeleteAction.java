/*
 * Confirmation dialog that deletes the selected consumer group. getTitle and getObjectLabel supply
 * the texts for the inherited object dialog. getScript emits a PL/SQL block that clears and
 * creates a pending area, calls DELETE_CONSUMER_GROUP for the group, then submits.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroups;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteAction extends ObjectOperationDialog {

    protected String getTitle() {
        return DbaNavigatorResources.getString("DELETE_CONSUMER_GROUP_TITLE");
    }
    
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("GROUP_NAME_LABEL");
    }

    protected String getScript(ActionDialog.Values vals) {
        StringBuffer sb = new StringBuffer();
        sb.append ("BEGIN\n");
        sb.append ("    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n");
        sb.append ("    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n");
        sb.append ("    DBMS_RESOURCE_MANAGER.DELETE_CONSUMER_GROUP(\n");
        // The group name comes from getObjectName, not from the dialog values.
        sb.append ("        CONSUMER_GROUP => '").append(getObjectName()).append("');\n");
        sb.append ("    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\n");
        sb.append ("END;\n");
        return sb.toString();
    }
}
