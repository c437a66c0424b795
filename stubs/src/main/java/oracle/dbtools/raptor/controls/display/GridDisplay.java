/*
 * Stand-in for the host's grid display: a table of the rows of its query (ext value SQL) under the binds. A cell
 * value SQLDEV:LINK:owner:type:name:class is a drill link: it shows the name, and double-clicking it runs the drill
 * link class registered in DrillLinkRegistry on the grid's connection. With ext UPDATE_CLASS (an IRaptorGridUpdate)
 * the grid is editable in the columns that ext EDITABLE names (comma-separated): each edit is told to the class when
 * it is an IRaptorGridCellUpdated, and Commit on the toolbar hands it the edited rows, then refreshes the grid.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.celleditor.drilllinks.DrillLinkRegistry;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.controls.Toolbar;

public class GridDisplay extends DisplayAdapter {
    public static final String SQL = "SQL";
    public static final String UPDATE_CLASS = "UPDATE_CLASS";
    public static final String EDITABLE = "EDITABLE";
    private static final String LINK = "SQLDEV:LINK:";

    private final JTable m_table = new JTable();
    private IRaptorGridUpdate m_update;
    private List<String> m_editable = new ArrayList<>();
    private final TreeSet<Integer> m_edited = new TreeSet<>();

    public GridDisplay() {
        m_table.setName("grid");
        m_table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
                String[] link = link(v);
                return super.getTableCellRendererComponent(t, link == null ? v : link[2], s, f, r, c);
            }
        });
        m_table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = m_table.rowAtPoint(e.getPoint());
                int col = m_table.columnAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0 && col >= 0) {
                    drill(m_table.getValueAt(row, col));
                }
            }
        });
    }

    /** The owner, type, name and class of a drill link cell value, or null. */
    private static String[] link(Object value) {
        String s = value == null ? "" : value.toString();
        if (!s.startsWith(LINK) || s.lastIndexOf(':') < LINK.length()) {
            return null;
        }
        String[] parts = s.substring(LINK.length(), s.lastIndexOf(':')).split(":", 3);
        return parts.length < 3 ? null
                                : new String[] { parts[0], parts[1], parts[2], s.substring(s.lastIndexOf(':') + 1) };
    }

    /** Runs the drill link of the cell value, if it is one. */
    private void drill(Object value) {
        String[] link = link(value);
        IDrillLink drill = link == null ? null
                                        : DrillLinkRegistry.getInstance().createDrillLink(link[3],
                                                                                         Arrays.copyOf(link, 3));
        if (drill != null) {
            drill.setConnName(getConnectionName());
            drill.performDrill();
        }
    }

    @Override
    public void init(Connection conn, String connName, Map<String, Object> binds, Map<String, Object> extValues,
                     Toolbar toolbar) {
        super.init(conn, connName, binds, extValues, toolbar);
        Object update = extValues.get(UPDATE_CLASS);
        if (update == null) {
            return;
        }
        try {
            m_update = (IRaptorGridUpdate) Class.forName(update.toString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        m_update.setGridInfo(new EditableGridInfo());
        m_editable = Arrays.asList(String.valueOf(extValues.getOrDefault(EDITABLE, "")).split(","));
        JButton commit = new JButton("Commit");
        commit.setName("commit");
        commit.addActionListener(e -> commit());
        toolbar.add(commit);
    }

    @Override
    public JComponent getUI() {
        return m_table;
    }

    private RaptorGridRowModel row(int row) {
        List<RaptorGridCell> cells = new ArrayList<>();
        for (int c = 0; c < m_table.getModel().getColumnCount(); c++) {
            cells.add(new RaptorGridCell(m_table.getModel().getValueAt(row, c)));
        }
        return new RaptorGridRowModel(cells);
    }

    /** Hands the edited rows to the update class, then refreshes. */
    private void commit() {
        final List<RaptorGridRowModel> rows = new ArrayList<>();
        for (int r : m_edited) {
            rows.add(row(r));
        }
        final List<String> log = new ArrayList<>();
        RaptorTask<Integer> task = new RaptorTask<Integer>("Commit", false, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected Integer doWork() throws TaskException {
                try {
                    return m_update.updateRows(getConnectionName(), rows, this, log);
                } catch (Exception e) {
                    throw new TaskException(e);
                }
            }
        };
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                refresh(false);
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                ExceptionHandler.handleException(task.getException());
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    @Override
    public void refresh(boolean impl) {
        new Thread(() -> {
            Vector<String> columns = new Vector<>();
            Vector<Vector<Object>> rows = new Vector<>();
            if (Connections.getInstance().lock(getConnection())) {
                ResultSet rs = null;
                try {
                    DBUtil util = DBUtil.getInstance(getConnection());
                    rs = util.executeQuery((String) getExtValues().get(SQL), getBindMap());
                    if (rs == null) {
                        throw util.getLastException();
                    }
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        columns.add(md.getColumnLabel(i));
                    }
                    while (rs.next()) {
                        Vector<Object> row = new Vector<>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            row.add(rs.getString(i));
                        }
                        rows.add(row);
                    }
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                } finally {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(getConnection());
                }
            }
            SwingUtilities.invokeLater(() -> m_table.setModel(model(rows, columns)));
        }, "grid").start();
    }

    private DefaultTableModel model(Vector<Vector<Object>> rows, Vector<String> columns) {
        m_edited.clear();
        DefaultTableModel model = new DefaultTableModel(rows, columns) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return m_update != null && m_editable.contains(getColumnName(column));
            }
        };
        model.addTableModelListener(e -> {
            int r = e.getFirstRow();
            int c = e.getColumn();
            if (e.getType() != TableModelEvent.UPDATE || r < 0 || c < 0) {
                return;
            }
            m_edited.add(r);
            if (m_update instanceof IRaptorGridCellUpdated) {
                GridCellUpdateInfo info = ((IRaptorGridCellUpdated) m_update)
                    .cellUpdated(getConnectionName(), row(r), r, c, model.getValueAt(r, c));
                if (info != null && !java.util.Objects.equals(info.getValue(), model.getValueAt(r, c))) {
                    model.setValueAt(info.getValue(), r, c);
                }
            }
        });
        return model;
    }
}
