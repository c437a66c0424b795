/*
 * Removes the stored connection association named by the inherited category and key properties
 * when the action runs.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.common;

import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsUtil;

public class RemoveConnectionAssoc extends AbstractConnectionAssocAction {
	
	@Override
	protected void onAction() {
		DbaMetricsUtil.removeConnectionNameAssociation(getConnectionCategory(), getConnectionKey());
	}

}
