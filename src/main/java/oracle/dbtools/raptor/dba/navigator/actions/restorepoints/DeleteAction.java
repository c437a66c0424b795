/*
 * Confirms and drops a single restore point, taking its name from the object the operation dialog
 * was opened on and its title and label from resource strings.
 */
package oracle.dbtools.raptor.dba.navigator.actions.restorepoints;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;

public class DeleteAction extends ObjectOperationDialog {
	
	@Override
	protected String getTitle() {
	    return DbaNavigatorResources.getString("DELETE_RESTORE_POINT_TITLE"); 
	}

	@Override
	protected String getObjectLabel() {
	    return DbaNavigatorResources.getString("RESTORE_POINT_NAME_LABEL"); 
	}
	
	@Override
	protected String getScript(Values values) {
		// Builds DROP RESTORE POINT with the object name in double quotes; the dialog's values are
		// not read.
		StringBuffer sb = new StringBuffer();
		sb.append("DROP RESTORE POINT \""); //$NON-NLS-1$
		sb.append(getObjectName());
		sb.append("\"");
		return sb.toString();
	}
}
