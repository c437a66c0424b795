/*
 * Builds the shard console page from the ShardConsolePanel FXML template and registers a
 * PreferenceVisitor, so the page's time-series axes take their tick settings from the graph
 * duration preference.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import javafx.scene.layout.Region;

import oracle.dbtools.raptor.dba.navigator.metrics.preference.PreferenceVisitor;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;
import oracle.dbtools.raptor.metrics.panel.TemplateObjectVisitor;

public class ShardConsoleFactory
extends PageTemplateFactory<Region>
{
	public ShardConsoleFactory()
	{
		super( "/oracle/dbtools/raptor/dba/navigator/metrics/shardconsole/ShardConsolePanel.fxml" );
		addVisitors( new TemplateObjectVisitor[] { new PreferenceVisitor() } );
	}

}
