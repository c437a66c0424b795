/*
 * Supplies the SQL monitor panel as a Region page by pointing the inherited PageTemplateFactory at
 * its FXML resource and adding one PreferenceVisitor.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.sqlmonitor;

import javafx.scene.layout.Region;

import oracle.dbtools.raptor.dba.navigator.metrics.preference.PreferenceVisitor;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;

public class SQLMonitorFactory extends PageTemplateFactory<Region>{

	public SQLMonitorFactory() {
		super("/oracle/dbtools/raptor/dba/navigator/metrics/sqlmonitor/SQLMonitorPanel.fxml");
		
		addVisitors(new PreferenceVisitor());
	}
}
