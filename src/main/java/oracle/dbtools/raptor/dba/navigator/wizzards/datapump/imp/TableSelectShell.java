/*
 * Builds the table choice from the scan rows in the shared list model. The combo holds each
 * distinct schema, and picking a schema refills the shuttle with that schema's tables. onEntry
 * must run before refreshUIPanel, because refreshUIPanel reads the model that onEntry takes from
 * the context. onExit checks the choice and writes the branch, schema and tables back to the same
 * model, where refreshUIPanel finds them again on a later visit.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * GUI for the tables tab of the IMPORT wizard: the schema whose tables are imported, and a shuttle of the tables that
 * the dump files hold for it (IMP_OBJ_LIST, as the scan of the files found them).
 */
public class TableSelectShell extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JComboBox<String> _schemas = new JComboBox<>();
    private final ShuttleObjectPanel _shuttle = new ShuttleObjectPanel();
    /**
     * Holds every table of every schema from the last refresh; showTables filters this list by the
     * combo's selection.
     */
    private final List<SchemaTable> _tables = new ArrayList<>();
    private ExtractListModel _listModel = null;
    /**
     * True while refreshUIPanel rebuilds the combo. It makes the listener ignore the events fired
     * by removeAllItems, addItem and setSelectedItem, so an empty choice does not replace the
     * restored one.
     */
    private boolean _filling = false;

    public TableSelectShell() {
        setLayout(new BorderLayout());
        JPanel schemaPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JLabel label = new JLabel(DpWizardArb.getString("EXP_SCHEMA"));
        label.setLabelFor(_schemas);
        _schemas.setName("schema");
        schemaPanel.add(label);
        schemaPanel.add(_schemas);
        add(schemaPanel, BorderLayout.NORTH);
        add(_shuttle, BorderLayout.CENTER);
        _schemas.addActionListener(e -> {
            if (!_filling) {
                // A schema the user picks starts with none of its tables selected.
                showTables(new ArrayList<>());
            }
        });
    }

    public ShuttleObjectPanel getShuttleObjectPanel() {
        return _shuttle;
    }

    public void onEntry(TraversableContext context) {
        _listModel = (ExtractListModel) context.get("KEY_EXPORT_OBJECTS");
    }

    /** Lists the tables that the scan found, by schema; an earlier choice stays chosen. */
    @SuppressWarnings("unchecked")
    public void refreshUIPanel() {
        _tables.clear();
        _filling = true;
        _schemas.removeAllItems();
        // Each row becomes one table, kept in row order. For example, a row with
        // ORIGINAL_OBJECT_NAME EMP and ORIGINAL_OBJECT_SCHEMA SCOTT gives SchemaTable EMP of
        // SCOTT. Each schema is added to the combo only once, the first time it appears.
        for (Map<String, ?> row : (List<Map<String, ?>>) _listModel.getPropertyValue("IMP_OBJ_LIST")) {
            SchemaTable table = new SchemaTable((String) row.get("ORIGINAL_OBJECT_NAME"), (String) row.get("ORIGINAL_OBJECT_SCHEMA"));
            _tables.add(table);
            if (((javax.swing.DefaultComboBoxModel<String>) _schemas.getModel()).getIndexOf(table.getSchema()) < 0) {
                _schemas.addItem(table.getSchema());
            }
        }
        String schema = (String) _listModel.getPropertyValue("DP_TABLE_SCHEMA");
        // With no stored schema, the combo keeps the first schema added, because addItem selects
        // the first item of an empty combo. A stored schema that is not in the list leaves that
        // selection unchanged, since the combo is not editable.
        if (schema != null) {
            _schemas.setSelectedItem(schema);
        }
        _filling = false;
        List<String> chosen = new ArrayList<>();
        // Earlier tables are matched by name only, and only within the selected schema.
        List<SchemaTable> earlier = (List<SchemaTable>) _listModel.getPropertyValue("IMP_TABLE_LIST");
        if (earlier != null) {
            earlier.forEach(t -> chosen.add(t.getTable()));
        }
        showTables(chosen);
    }

    /** Shows the tables of the chosen schema, the named ones as selected. */
    private void showTables(List<String> chosen) {
        List<SchemaTable> available = new ArrayList<>();
        List<SchemaTable> selected = new ArrayList<>();
        for (SchemaTable table : _tables) {
            // When there are no rows, nothing is selected in the combo, so no table is shown.
            if (table.getSchema().equals(_schemas.getSelectedItem())) {
                (chosen.contains(table.getTable()) ? selected : available).add(table);
            }
        }
        _shuttle.setLists(available, selected);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        List<SchemaTable> selected = _shuttle.getSelected();
        // An empty choice is refused only when the direction is 1; in any other direction it is
        // stored as it is.
        if (context.getDirection() == 1 && selected.isEmpty()) {
            throw new TraversalException(DpWizardArb.getString("EXP_TABLE_TEXT2"), DpWizardArb.getString("EXP_TABLE_TITLE2"));
        }
        // These three values are what refreshUIPanel reads back when the tab is shown again.
        _listModel.setProperty("DP_KEY_BRANCH", "DP_TABLE");
        _listModel.setProperty("DP_TABLE_SCHEMA", _schemas.getSelectedItem());
        _listModel.setProperty("IMP_TABLE_LIST", selected);
    }
}
