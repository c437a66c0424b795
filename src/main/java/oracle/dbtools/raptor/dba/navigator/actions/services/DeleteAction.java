/*
 * Builds the confirmation dialog for removing a database service and generates an anonymous PL/SQL
 * block that calls DBMS_SERVICE.DELETE_SERVICE with the selected service's name.
 */
package oracle.dbtools.raptor.dba.navigator.actions.services;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteAction extends ObjectOperationDialog {
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("DELETE_SERVICE_TITLE");
    }
    
    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("SERVICE_NAME_LABEL");
    }
    
    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("BEGIN\n");
        // The name comes from the selected object, not from a dialog value; the Values argument is
        // not read.
        stringBuilder.append("    DBMS_SERVICE.DELETE_SERVICE('").append(getObjectName()).append("');\n");
        stringBuilder.append("END;\n");
        return stringBuilder.toString();
    }
}
