/* Stand-in for the host's combo box filled by a query: it lists the first column of the rows (NULL as ""). */
package oracle.dbtools.raptor.ui.controls;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;

public class SqlComboBoxActionControl extends ComboBoxActionControl {
    public SqlComboBoxActionControl(String id, String label, Connection conn, String sql) {
        this(id, label, conn, sql, null, null);
    }

    public SqlComboBoxActionControl(String id, String label, Connection conn, String sql, String selected) {
        this(id, label, conn, sql, null, selected);
    }

    public SqlComboBoxActionControl(String id, String label, Connection conn, String sql, Map binds, String selected) {
        super(id, label, new String[0]);
        resetQuery(conn, sql, binds, selected);
    }

    /** Runs the query again with the binds and lists its rows. */
    public void resetQuery(Connection conn, String sql, Map binds, String selected) {
        List<String> items = new ArrayList<>();
        if (sql != null && Connections.getInstance().lock(conn)) {
            try {
                for (List<String> row : DBUtil.getInstance(conn).executeReturnListofList(sql, (Map<String, ?>) binds)) {
                    items.add(row.get(0) == null ? "" : row.get(0));
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
        reset(items.toArray(new String[0]), selected);
    }

    /** Lets the user type a value that the query did not list. */
    public void enableEditBox() {
        m_combo.setEditable(true);
    }

    @Override
    public Value getValue() {
        return m_combo.isEditable() ? new Value(String.valueOf(m_combo.getEditor().getItem())) : super.getValue();
    }
}
