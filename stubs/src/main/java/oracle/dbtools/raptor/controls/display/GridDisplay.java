/* Stand-in for the host's grid display: a table of the rows of its query (ext value SQL) under the binds. */
package oracle.dbtools.raptor.controls.display;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;

public class GridDisplay extends DisplayAdapter {
    public static final String SQL = "SQL";

    private final JTable m_table = new JTable();

    public GridDisplay() {
        m_table.setName("grid");
    }

    @Override
    public JComponent getUI() {
        return m_table;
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
            SwingUtilities.invokeLater(() -> m_table.setModel(new DefaultTableModel(rows, columns)));
        }, "grid").start();
    }
}
