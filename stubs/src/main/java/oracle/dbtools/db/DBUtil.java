/*
 * Stand-in for the host's JDBC helper of one connection: runs SQL with named binds (:NAME, values from a map)
 * and keeps the last error. With raise-error set, an error is also shown to the user.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;

public class DBUtil {
    /** A bind value that binds SQL NULL. */
    public static final Object NULL_VALUE = new Object();

    private final Connection m_conn;
    private final String m_connName;
    private boolean m_raiseError;
    private SQLException m_lastException;

    private DBUtil(Connection conn, String connName) {
        m_conn = conn;
        m_connName = connName;
    }

    public static DBUtil getInstance(Connection conn) {
        return new DBUtil(conn, null);
    }

    public static DBUtil getInstance(String connName) {
        try {
            return new DBUtil(Connections.getInstance().getConnection(connName), connName);
        } catch (DBException e) {
            throw new IllegalStateException(e);
        }
    }

    public Connection getConnection() {
        return m_conn;
    }

    public String getConnectionName() {
        return m_connName;
    }

    public void setRaiseError(boolean raise) {
        m_raiseError = raise;
    }

    public SQLException getLastException() {
        return m_lastException;
    }

    /** The message of the last error, or null. */
    public String getCurrentError() {
        return m_lastException == null ? null : m_lastException.getMessage();
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                Statement s = rs.getStatement();
                rs.close();
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // already closed
            }
        }
    }

    public static String addDoubleQuote(String name) {
        return name == null || name.startsWith("\"") ? name : "\"" + name + "\"";
    }

    /** The SQL with each named bind :NAME replaced by ?, and the bind names in order. */
    static String parse(String sql, List<String> names) {
        StringBuilder out = new StringBuilder();
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int j = sql.indexOf(c, i + 1);
                j = j < 0 ? n - 1 : j;
                out.append(sql, i, j + 1);
                i = j;
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                int j = sql.indexOf('\n', i);
                j = j < 0 ? n - 1 : j;
                out.append(sql, i, j + 1);
                i = j;
            } else if (c == ':' && i + 1 < n && Character.isLetterOrDigit(sql.charAt(i + 1))
                       && (i == 0 || sql.charAt(i - 1) != ':')) {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_$#".indexOf(sql.charAt(j)) >= 0)) {
                    j++;
                }
                names.add(sql.substring(i + 1, j));
                out.append('?');
                i = j - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
        List<String> names = new ArrayList<>();
        PreparedStatement ps = m_conn.prepareStatement(parse(sql, names));
        for (int i = 0; i < names.size(); i++) {
            Object value = null;
            if (binds != null) {
                value = binds.containsKey(names.get(i)) ? binds.get(names.get(i)) : binds.get(names.get(i).toUpperCase());
            }
            ps.setObject(i + 1, value == NULL_VALUE ? null : value);
        }
        return ps;
    }

    private void failed(SQLException e, String sql) {
        m_lastException = e;
        if (m_raiseError) {
            ExceptionHandler.handleException(e, sql, -1);
        }
    }

    /** Runs a query; null when it fails. */
    public ResultSet executeQuery(String sql, Map<String, ?> binds) {
        m_lastException = null;
        try {
            return prepare(sql, binds).executeQuery();
        } catch (SQLException e) {
            failed(e, sql);
            return null;
        }
    }

    public ResultSet executeOracleQuery(String sql, Map<String, ?> binds) {
        return executeQuery(sql, binds);
    }

    /** Runs a statement; false when it fails. */
    public boolean execute(String sql, Map<String, ?> binds) {
        m_lastException = null;
        try (PreparedStatement ps = prepare(sql, binds)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            failed(e, sql);
            return false;
        }
    }

    /** Runs a statement that has no binds; false when it fails. */
    public boolean execute(String sql) {
        m_lastException = null;
        try (Statement s = m_conn.createStatement()) {
            s.execute(sql);
            return true;
        } catch (SQLException e) {
            failed(e, sql);
            return false;
        }
    }

    /** The first column of the first row, or null. */
    public String executeReturnOneCol(String sql, Map<String, ?> binds) {
        ResultSet rs = executeQuery(sql, binds);
        try {
            return rs != null && rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            failed(e, sql);
            return null;
        } finally {
            closeResultSet(rs);
        }
    }

    /** The first column of the first row, the binds given in the order of their places. */
    public String executeReturnOneCol(String sql, List<String> binds) {
        List<String> names = new ArrayList<>();
        parse(sql, names);
        Map<String, Object> named = new HashMap<>();
        for (int i = 0; i < names.size() && i < binds.size(); i++) {
            named.put(names.get(i), binds.get(i));
        }
        return executeReturnOneCol(sql, named);
    }

    public String executeReturnOneCol(String sql) {
        return executeReturnOneCol(sql, (Map<String, ?>) null);
    }

    public String executeOracleReturnOneCol(String sql, Map<String, ?> binds) {
        return executeReturnOneCol(sql, binds);
    }

    /** Runs a statement with positional binds; the update count, or -1 when it fails. */
    public int executeUpdate(String sql, List<String> binds) {
        m_lastException = null;
        try (PreparedStatement ps = m_conn.prepareStatement(sql)) {
            for (int i = 0; binds != null && i < binds.size(); i++) {
                ps.setString(i + 1, binds.get(i));
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            failed(e, sql);
            return -1;
        }
    }

    /** Every row, as a map from its column labels (upper case) to its values. */
    public List<Map<String, ?>> executeReturnList(String sql, Map<String, ?> binds) {
        List<Map<String, ?>> rows = new ArrayList<>();
        ResultSet rs = executeQuery(sql, binds);
        try {
            if (rs != null) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new java.util.LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toUpperCase(java.util.Locale.ROOT), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            failed(e, sql);
        } finally {
            closeResultSet(rs);
        }
        return rows;
    }

    /** The first row, as a map from its column labels to its values; empty when there is none. */
    public Map<String, Object> executeReturnMap(String sql, Map<String, ?> binds) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        ResultSet rs = executeQuery(sql, binds);
        try {
            if (rs != null && rs.next()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
            }
        } catch (SQLException e) {
            failed(e, sql);
        } finally {
            closeResultSet(rs);
        }
        return row;
    }

    /** The column labels, then every row, as the texts of its columns (nothing when the query fails). */
    public List<List<String>> executeReturnListofList(String sql, Map<String, ?> binds) {
        List<List<String>> rows = new ArrayList<>();
        ResultSet rs = executeQuery(sql, binds);
        try {
            if (rs != null) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> labels = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    labels.add(md.getColumnLabel(i));
                }
                rows.add(labels);
                while (rs.next()) {
                    List<String> row = new ArrayList<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.add(rs.getString(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            failed(e, sql);
        } finally {
            closeResultSet(rs);
        }
        return rows;
    }
}
