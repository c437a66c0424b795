/*
 * Supplies the page template factory with the Data Guard panel FXML resource path and registers a
 * PreferenceVisitor as the one visitor added here, for Region-typed pages.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dataguard;

import javafx.scene.layout.Region;

import oracle.dbtools.raptor.dba.navigator.metrics.preference.PreferenceVisitor;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.TemplateObjectVisitor;

public class DataguardFactory extends PageTemplateFactory<Region> {

	public DataguardFactory() {
		super("/oracle/dbtools/raptor/dba/navigator/metrics/dataguard/DataguardPanel.fxml");
		addVisitors(new TemplateObjectVisitor[]{new PreferenceVisitor()});
	}

}
