/* Stand-in for the host's choice of the data of several objects: the data choice, with the component to focus first. */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.Component;

public class MultiDataPanel extends SelectDataPanel {
    public Component getInitialFocus() {
        return getPanel();
    }
}
