/*
 * Stand-in for the host's choice of the data an extract takes: a table of the objects whose rows are taken, each with
 * a where clause that can be edited, and a box of the source's tables (of the schemas, or of the tablespaces, set) to
 * add more from. onExit() hands the choice and the where clauses to the model.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class SelectDataPanel extends JPanel {
    private final JComboBox<String> m_available = new JComboBox<>();
    private final DefaultTableModel m_rows = new DefaultTableModel(new Object[] { "Table", "Where" }, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }
    };
    private final JTable m_table = new JTable(m_rows);
    private final Map<String, URL> m_urls = new LinkedHashMap<>();
    private final List<ExtractObject> m_objects = new ArrayList<>();
    private ExtractListModel m_model;
    private String[] m_schemas = new String[0];
    private String[] m_tablespaces = new String[0];
    private boolean m_byTablespace;

    public SelectDataPanel() {
        super(new BorderLayout());
        m_available.setName("dataTables");
        m_table.setName("dataWhere");
        JButton add = new JButton("Add");
        add.setName("addData");
        add.addActionListener(e -> add((String) m_available.getSelectedItem()));
        JButton remove = new JButton("Remove");
        remove.setName("removeData");
        remove.addActionListener(e -> {
            int row = m_table.getSelectedRow();
            if (row >= 0) {
                stopEditing();
                m_objects.remove(row);
                m_rows.removeRow(row);
            }
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(m_available);
        top.add(add);
        top.add(remove);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(m_table), BorderLayout.CENTER);
    }

    public JPanel getPanel() {
        return this;
    }

    /** Whether tables of several schemas can be added (the stand-in always offers those of the schemas set). */
    public void setAddMultipleSchemas(boolean multiple) {
    }

    public void setMultipleSchemaNames(String[] schemas) {
        m_schemas = schemas;
    }

    /** Whether the tables offered are those of the tablespaces rather than of the schemas. */
    public void setAddTableSpace(boolean byTablespace) {
        m_byTablespace = byTablespace;
    }

    public void setTablespaceNames(String[] tablespaces) {
        m_tablespaces = tablespaces;
    }

    /** The model whose data choice the panel edits. */
    public void setDataObjects(ExtractListModel model) {
        m_model = model;
    }

    /** The types of the objects offered (the stand-in offers tables). */
    public void setDDLTypes(DDLTypes types) {
    }

    public void updatePanel() {
        updatePanel(true);
    }

    /** Shows the model's choice again and, when asked, lists the tables that can be added anew. */
    public void updatePanel(boolean listTables) {
        m_objects.clear();
        m_objects.addAll(m_model.getSelectExtractData());
        m_rows.setRowCount(0);
        for (ExtractObject o : m_objects) {
            m_rows.addRow(new Object[] { o.getSchema() + "." + o.getName(), o.getWhere() });
        }
        if (!listTables) {
            return;
        }
        m_available.removeAllItems();
        List<String> names = Arrays.asList(m_byTablespace ? m_tablespaces : m_schemas);
        String conn = m_model.getSourceConnName();
        try (Statement s = m_model.getSourceConn().createStatement();
             ResultSet rs = s.executeQuery("SELECT OWNER, TABLE_NAME, TABLESPACE_NAME FROM DBA_TABLES ORDER BY OWNER, TABLE_NAME")) {
            while (rs.next()) {
                if (names.contains(rs.getString(m_byTablespace ? 3 : 1))) {
                    String item = rs.getString(1) + "." + rs.getString(2);
                    m_urls.put(item, DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, "", rs.getString(1),
                                                                                        "TABLE"), rs.getString(2)));
                    m_available.addItem(item);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void add(String item) {
        for (ExtractObject o : m_objects) {
            if (item == null || (o.getSchema() + "." + o.getName()).equals(item)) {
                return;
            }
        }
        m_objects.add(new ExtractObject(m_urls.get(item)));
        m_rows.addRow(new Object[] { item, null });
    }

    private void stopEditing() {
        if (m_table.getCellEditor() != null) {
            m_table.getCellEditor().stopCellEditing();
        }
    }

    /** Hands the objects chosen and their where clauses to the model. */
    public void onExit() {
        stopEditing();
        for (int i = 0; i < m_objects.size(); i++) {
            Object where = m_rows.getValueAt(i, 1);
            m_objects.get(i).setWhere(where == null || where.toString().trim().isEmpty() ? null : where.toString());
        }
        m_model.setSelectExtractData(m_objects);
    }
}
