/*
 * Opens the editor for the connection association named by the inherited category and key
 * properties.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.common;

import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsUtil;

public class EditConnectionAssoc extends AbstractConnectionAssocAction {

	@Override
	protected void onAction() {
		DbaMetricsUtil.editConnectionNameAssociation(getConnectionCategory(), getConnectionKey());
	}

}
