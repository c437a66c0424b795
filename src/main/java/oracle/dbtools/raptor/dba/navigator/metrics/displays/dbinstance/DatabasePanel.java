/*
 * Labelled container that loads its FXML layout and adds the container style class.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.LabelledPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelContext;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;

public class DatabasePanel extends LabelledPanel implements PanelObject {

    public DatabasePanel() {
        FXMLHelper.load(this);
        CSSHelper.addStyleClass(this, PanelStyle.CONTAINER);
    }
    
    /**
     * Binds nothing and subscribes to no metric, so the panel shows only what its FXML defines.
     */
    @Override
    public void bind(PanelContext context) {
    }

}
