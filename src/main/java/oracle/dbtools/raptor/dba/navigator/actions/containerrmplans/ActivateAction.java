/*
 * Builds the ALTER SYSTEM statement that makes the selected CDB plan the instance's resource
 * manager plan, with the dialog title and object label taken from localized resources.
 */
package oracle.dbtools.raptor.dba.navigator.actions.containerrmplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

/**
 * Activate a CDB resource manager plan.
 *
 */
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
    protected String getScript(ActionDialog.Values values) {
        StringBuffer buf = new StringBuffer();
        // The dialog values are not used; only the selected object name goes into the quoted
        // parameter value.
        buf.append("ALTER SYSTEM SET");
        buf.append("\nRESOURCE_MANAGER_PLAN = \'");
        buf.append(getObjectName());
        buf.append("\'");

        return buf.toString();
    }
    
}
