package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.util.ArrayList;

import oracle.dbtools.raptor.ui.panels.ShuttlePanel;

/**
 * The shuttle of the import's table choice: it moves the tables (SchemaTable) themselves, shown by their names.
 */
public class ShuttleObjectPanel extends ShuttlePanel {
    private static final long serialVersionUID = 1L;

    public ShuttleObjectPanel() {
        super(new ArrayList<>(), new ArrayList<>());
    }
}
