/*
 * Stand-in for the host's table control: rows of text cells with Add and Remove; new rows come from the row
 * factory (a table made with none has a fixed set of rows, which setRows replaces). A cell format, when set, turns
 * what the user types into the cell's text. getList(id, columnLabel) gives a column's values in row order.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TableActionControl extends ActionControl<List<String>> {
    /** A row of the table. */
    public interface Row {
        boolean isValueEditable(int column);

        void setValue(int column, String value);

        String getValue(int column);
    }

    /** Makes the row to add after the selected one (null when none is selected). */
    public interface RowFactory {
        Row createRow(int row, Row selected);
    }

    /** Turns a typed value into the cell's text. */
    public interface CellFormat {
        Object format(Object input, int column);
    }

    private final List<String> m_columns;
    private final List<Row> m_rows;
    private final JTable m_table;
    private final JPanel m_panel = new JPanel(new BorderLayout());
    private CellFormat m_format;

    public TableActionControl(String id, String label, List<String> columns, List<? extends Row> rows, int visibleRows) {
        this(id, label, null, columns, rows, visibleRows);
    }

    public TableActionControl(String id, String label, final RowFactory factory, List<String> columns,
                              List<? extends Row> rows, int visibleRows) {
        super(id, label);
        m_columns = new ArrayList<>(columns);
        m_rows = new ArrayList<>(rows);
        final AbstractTableModel model = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return m_rows.size();
            }

            @Override
            public int getColumnCount() {
                return m_columns.size();
            }

            @Override
            public String getColumnName(int column) {
                return m_columns.get(column);
            }

            @Override
            public Object getValueAt(int row, int column) {
                return m_rows.get(row).getValue(column);
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return m_rows.get(row).isValueEditable(column);
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                m_rows.get(row).setValue(column, String.valueOf(m_format == null ? value : m_format.format(value, column)));
                // told once the editor is gone: reading the value stops an edit that is still open
                SwingUtilities.invokeLater(() -> firePropertyChangeListeners());
            }
        };
        m_table = new JTable(model);
        m_table.setName(id);
        m_table.setPreferredScrollableViewportSize(new Dimension(400, m_table.getRowHeight() * visibleRows));
        JButton add = new JButton("Add");
        add.setName(id + "_add");
        add.addActionListener(e -> {
            int sel = m_table.getSelectedRow();
            m_rows.add(factory.createRow(m_rows.size(), sel < 0 ? null : m_rows.get(sel)));
            model.fireTableDataChanged();
            firePropertyChangeListeners();
        });
        JButton remove = new JButton("Remove");
        remove.setName(id + "_remove");
        remove.addActionListener(e -> {
            int sel = m_table.getSelectedRow();
            if (sel >= 0) {
                m_rows.remove(sel);
                model.fireTableDataChanged();
                firePropertyChangeListeners();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        m_panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
        if (factory != null) {
            m_panel.add(buttons, BorderLayout.SOUTH);
        }
    }

    public void setRows(List<? extends Row> rows) {
        m_rows.clear();
        m_rows.addAll(rows);
        ((AbstractTableModel) m_table.getModel()).fireTableDataChanged();
        firePropertyChangeListeners();
    }

    public void setCellFormat(CellFormat format) {
        m_format = format;
    }

    @Override
    public Component getUI() {
        return m_panel;
    }

    @Override
    public Value getValue() {
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
        }
        Value v = new Value();
        for (int c = 0; c < m_columns.size(); c++) {
            List<String> column = new ArrayList<>();
            for (Row r : m_rows) {
                column.add(r.getValue(c));
            }
            v.addList(m_columns.get(c), column);
        }
        return v;
    }
}
