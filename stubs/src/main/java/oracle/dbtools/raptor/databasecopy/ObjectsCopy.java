/*
 * Stand-in for the host's database copy engine, a small working replacement. It copies the tables of its
 * ExtractListModel from the model's source connection to its destination connection: each table's definition
 * (CREATE TABLE from the source's DBA_TAB_COLUMNS; an existing table is dropped first when the destination is to
 * be replaced, kept otherwise) and its rows (those that the global and the object's where clauses select, in the
 * object's columns, after a TRUNCATE when asked), into the destination tablespace when one is set and into the
 * destination connection's schema when schemas are consolidated. Objects of other types are logged as not copied.
 * The options are the copy wizard's choices by name; what it does is written to the log writer m_out.
 */
package oracle.dbtools.raptor.databasecopy;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;

import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.jdbc.OracleConnection;

public class ObjectsCopy {
    private static final String COPY_DDL = "DATABASE_COPY_DDL_ENABLED";
    private static final String DO_NOT_REPLACE = "DATABASE_COPY_DDL_DO_NOT_REPLACE";
    private static final String DO_REPLACE = "DATABASE_COPY_DDL_DO_REPLACE";
    private static final String COPY_DATA = "DATABASE_COPY_DATA_ENABLED";
    private static final String TRUNCATE = "DATABASE_COPY_DATA_TRUNCATE_ENABLED";

    protected OutputStreamWriter m_out;
    private final HashMap<String, Boolean> m_options;
    private ExtractListModel m_model;
    private String m_destTablespace;

    public ObjectsCopy(HashMap<String, Boolean> selectedOption) {
        m_options = selectedOption;
    }

    public void setExtractListModel(ExtractListModel model) {
        m_model = model;
    }

    /** Takes the nodes chosen in a navigator as the objects to copy. */
    public void initObjectFilters(ArrayList<DatabaseNode> selectNodes, boolean bSourceNav) {
        List<URL> urls = new ArrayList<>();
        for (DatabaseNode node : selectNodes) {
            urls.add(node.getURL());
        }
        m_model.setSelectExtractBoth(urls);
    }

    private boolean option(String name) {
        return Boolean.TRUE.equals(m_options.get(name));
    }

    public boolean isCopyDDL() {
        return option(COPY_DDL);
    }

    public void isCopyDDL(boolean value) {
        m_options.put(COPY_DDL, value);
    }

    public boolean isNotReplaceDest() {
        return option(DO_NOT_REPLACE);
    }

    public void isNotReplaceDest(boolean value) {
        m_options.put(DO_NOT_REPLACE, value);
    }

    public boolean isReplaceDest() {
        return option(DO_REPLACE);
    }

    public void isReplaceDest(boolean value) {
        m_options.put(DO_REPLACE, value);
    }

    public boolean isCopyData() {
        return option(COPY_DATA);
    }

    public void isCopyData(boolean value) {
        m_options.put(COPY_DATA, value);
    }

    public boolean isTruncateData() {
        return option(TRUNCATE);
    }

    public void isTruncateData(boolean value) {
        m_options.put(TRUNCATE, value);
    }

    public void setDestinationTablespace(String destTablespace) {
        m_destTablespace = destTablespace;
    }

    public String getDestinationTablespaceString() {
        return m_destTablespace;
    }

    /** The log's stream: the log is known here only as its writer. */
    public BufferedOutputStream getBufferedOutputStream() {
        return null;
    }

    public OutputStreamWriter getOutputStreamWriter() {
        return m_out;
    }

    /** Opens the log: the wizard's log file is the host's; a caller hands in its own writer as m_out. */
    protected void openLog() {
    }

    protected void closeLog() {
        try {
            if (m_out != null) {
                m_out.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void log(String line) {
        try {
            if (m_out != null) {
                m_out.write(line + System.lineSeparator());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies every object of the model; an object that fails is logged and the copy goes on. */
    public void startDatabaseCopy() {
        openLog();
        log("Copy from " + m_model.getSourceConnName() + " to " + m_model.getDestConnName());
        Connection source = m_model.getSourceConn();
        Connection dest = m_model.getDestConn();
        for (ExtractObject object : m_model.getList()) {
            try {
                copy(object, source, dest);
            } catch (SQLException e) {
                log(object + ": " + e.getMessage());
            }
        }
        log("Copy done");
    }

    private void copy(ExtractObject object, Connection source, Connection dest) throws SQLException {
        if (!"TABLE".equals(object.getType())) {
            log(object + ": not copied, only tables are");
            return;
        }
        String owner = option("CONSOLIDATE_SCHEMA") ? ((OracleConnection) dest).getCurrentSchema() : object.getSchema();
        String table = quote(owner) + "." + quote(object.getName());
        boolean exists = exists(dest, owner, object.getName());
        if (isCopyDDL()) {
            if (exists && isReplaceDest()) {
                run(dest, "DROP TABLE " + table);
                exists = false;
            }
            if (exists) {
                log(table + ": kept");
            } else {
                run(dest, "CREATE TABLE " + table + " (" + columns(source, object) + ")"
                          + (m_destTablespace != null ? " TABLESPACE " + quote(m_destTablespace) : ""));
            }
        }
        if (isCopyData() && m_model.getSelectExtractData().contains(object)) {
            if (isTruncateData()) {
                run(dest, "TRUNCATE TABLE " + table);
            }
            log(table + ": " + rows(source, dest, object, table) + " rows copied");
        }
    }

    private static boolean exists(Connection conn, String owner, String table) throws SQLException {
        try (PreparedStatement s = conn.prepareStatement("SELECT COUNT(*) FROM DBA_TABLES WHERE OWNER = ? AND TABLE_NAME = ?")) {
            s.setString(1, owner);
            s.setString(2, table);
            try (ResultSet rs = s.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    /** The column definitions of the source's table. */
    private static String columns(Connection source, ExtractObject object) throws SQLException {
        StringJoiner columns = new StringJoiner(", ");
        try (PreparedStatement s = source.prepareStatement(
                 "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE FROM DBA_TAB_COLUMNS "
                 + "WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID")) {
            s.setString(1, object.getSchema());
            s.setString(2, object.getName());
            try (ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    String type = rs.getString(2);
                    if (type.matches("N?VARCHAR2|N?CHAR|RAW")) {
                        type += "(" + rs.getInt(3) + ")";
                    } else if (type.equals("NUMBER") && rs.getObject(4) != null) {
                        type += "(" + rs.getInt(4) + (rs.getInt(5) != 0 ? "," + rs.getInt(5) : "") + ")";
                    }
                    columns.add(quote(rs.getString(1)) + " " + type + ("N".equals(rs.getString(6)) ? " NOT NULL" : ""));
                }
            }
        }
        if (columns.length() == 0) {
            throw new SQLException("ORA-00942: table or view does not exist", "42000", 942);
        }
        return columns.toString();
    }

    /** Inserts the selected rows of the source's table into the destination's; the number inserted. */
    private int rows(Connection source, Connection dest, ExtractObject object, String table) throws SQLException {
        StringJoiner where = new StringJoiner(") AND (", " WHERE (", ")").setEmptyValue("");
        for (String clause : new String[] { m_model.getGlobalWhere(), object.getWhere() }) {
            if (clause != null) {
                where.add(clause);
            }
        }
        int count = 0;
        try (Statement s = source.createStatement();
             ResultSet rs = s.executeQuery("SELECT " + (object.getColumns() != null ? object.getColumns() : "*") + " FROM "
                                           + quote(object.getSchema()) + "." + quote(object.getName()) + where)) {
            ResultSetMetaData md = rs.getMetaData();
            StringJoiner names = new StringJoiner(", ");
            StringJoiner values = new StringJoiner(", ");
            for (int i = 1; i <= md.getColumnCount(); i++) {
                names.add(quote(md.getColumnName(i)));
                values.add("?");
            }
            try (PreparedStatement insert = dest.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")")) {
                while (rs.next()) {
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        insert.setObject(i, rs.getObject(i));
                    }
                    count += insert.executeUpdate();
                }
            }
        }
        return count;
    }

    private void run(Connection conn, String sql) throws SQLException {
        try (Statement s = conn.createStatement()) {
            s.execute(sql);
        }
        log(sql);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
