/*
 * Supplies the SQL monitor toolbar as a Region page from its own FXML resource. It reuses the
 * template bundle and stylesheet named after the SQL monitor panel and adds one PreferenceVisitor,
 * as the panel factory does.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.sqlmonitor;

import javafx.scene.layout.Region;

import oracle.dbtools.raptor.dba.navigator.metrics.preference.PreferenceVisitor;
import oracle.dbtools.raptor.metrics.panel.PageTemplateFactory;

public class SQLMonitorToolbarFactory extends PageTemplateFactory<Region> {

    public SQLMonitorToolbarFactory() {
        super("/oracle/dbtools/raptor/dba/navigator/metrics/sqlmonitor/SQLMonitorToolbar.fxml");
        setTemplateBundle("SQLMonitorPanel");
        addStylesheets("SQLMonitorPanel.css");

        addVisitors(new PreferenceVisitor());
    }

}
