/*
 * Grid that loads its layout through FXMLHelper and its stylesheet through CSSHelper.load, rather
 * than adding a style class, and defines no bind of its own.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance;

import javafx.scene.layout.GridPane;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.panel.PanelObject;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.CSSHelper;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.FXMLHelper;

public class DBInstanceMainPanel extends GridPane implements PanelObject {

    public DBInstanceMainPanel() {
        FXMLHelper.load(this);
        CSSHelper.load(this);
    }
}
