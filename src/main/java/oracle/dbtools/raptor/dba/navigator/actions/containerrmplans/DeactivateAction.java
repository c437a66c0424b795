/*
 * Builds the ALTER SYSTEM statement that sets RESOURCE_MANAGER_PLAN to an empty string, so no plan
 * is named. The title and label come from localized resources.
 */
package oracle.dbtools.raptor.dba.navigator.actions.containerrmplans;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

/**
 * Deactivate the CDB resource manager plan.
 *
 */
public class DeactivateAction extends ObjectOperationDialog {

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("DEACTIVATE_PLAN_TITLE");
    }
    
    @Override
    protected String getObjectLabel() {
        return DbaNavigatorResources.getString("PLAN_NAME_LABEL");
    }
    
    @Override
    protected String getScript(ActionDialog.Values values) {
        StringBuffer buf = new StringBuffer();
        buf.append("ALTER SYSTEM SET");
        // Neither the dialog values nor the selected object name are used, so the statement is the
        // same whichever plan is selected.
        buf.append("\nRESOURCE_MANAGER_PLAN = \'\'");

        return buf.toString();
    }
    
}
