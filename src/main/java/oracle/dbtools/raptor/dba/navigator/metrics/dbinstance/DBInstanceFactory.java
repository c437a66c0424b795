/*
 * Supplies the page template factory with the database instance panel FXML resource path and
 * registers a PreferenceVisitor as the one visitor added here, for Region-typed pages.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dbinstance;

import javafx.scene.layout.Region;

import oracle.dbtools.raptor.dba.navigator.metrics.preference.PreferenceVisitor;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.TemplateObjectVisitor;

public class DBInstanceFactory extends PageTemplateFactory<Region> {

	public DBInstanceFactory() {
		super("/oracle/dbtools/raptor/dba/navigator/metrics/dbinstance/DBInstancePanel.fxml");
		addVisitors(new TemplateObjectVisitor[]{new PreferenceVisitor()});
	}

}
