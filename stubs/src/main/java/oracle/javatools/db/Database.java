/* Stand-in for the IDE's database model of a connection: objects, source and privileges read from the dictionary. */
package oracle.javatools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Database {
    private final String m_name;
    private final Connection m_conn;

    public Database(String name, Connection conn) {
        m_name = name;
        m_conn = conn;
    }

    public String getConnectionName() {
        return m_name;
    }

    public Connection getConnection() {
        return m_conn;
    }

    /** The database's major version, e.g. 19. */
    public int getDatabaseVersion() throws SQLException {
        return m_conn.getMetaData().getDatabaseMajorVersion();
    }

    /** The user the connection logged in as. */
    public String getUserName() throws DBException {
        try {
            return m_conn.getMetaData().getUserName();
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public Schema getSchema(String name) {
        return new Schema(name);
    }

    private ResultSet query(String sql, String... binds) throws SQLException {
        PreparedStatement ps = m_conn.prepareStatement(sql);
        for (int i = 0; i < binds.length; i++) {
            ps.setString(i + 1, binds[i]);
        }
        return ps.executeQuery();
    }

    /** Whether the user may change objects of the type in the schema: in its own schema, or with an ANY privilege. */
    public boolean hasPriviledge(String type, Schema schema, String privilege) throws DBException {
        try {
            if (m_conn.getMetaData().getUserName().equalsIgnoreCase(schema.getName())) {
                return true;
            }
            try (ResultSet rs = query("select 1 from session_privs where privilege = ?", "CREATE ANY " + type)) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public Long getTimestamp(String type, Schema schema, String name) throws DBException {
        try (ResultSet rs = query("select last_ddl_time from all_objects where object_type = ? and owner = ? and object_name = ?",
                                  type, schema.getName(), name)) {
            Timestamp ts = rs.next() ? rs.getTimestamp(1) : null;
            return ts == null ? null : ts.getTime();
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public String getDatabaseSource(String type, Schema schema, String name, String suffix) throws DBException {
        String t = "Body".equals(suffix) ? type + " BODY" : type;
        try (ResultSet rs = query("select text from all_source where type = ? and owner = ? and name = ? order by line",
                                  t, schema.getName(), name)) {
            StringBuilder sb = null;
            while (rs.next()) {
                sb = sb == null ? new StringBuilder() : sb;
                sb.append(rs.getString(1));
            }
            return sb == null ? null : sb.toString();
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /** The object the criteria name, looked up in the dictionary view of its type; null when there is none. */
    public SystemObject getObject(DBObjectCriteria c) throws DBException {
        String view;
        switch (c.getType()) {
        case "TABLESPACE":
            view = "select 1 from dba_tablespaces where tablespace_name = ?";
            break;
        case "USER":
            view = "select 1 from dba_users where username = ?";
            break;
        case "ROLE":
            view = "select 1 from dba_roles where role = ?";
            break;
        default:
            view = "select 1 from all_objects where object_name = ? and object_type = '" + c.getType().replace("'", "''")
                   + "' and owner = '" + c.getSchema().getName().replace("'", "''") + "'";
        }
        try (ResultSet rs = query(view, c.getName())) {
            return rs.next() ? new SystemObject(c.getType(), c.getSchema(), c.getName()) : null;
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public SchemaObject getObject(String type, Schema schema, String name) throws DBException {
        try (ResultSet rs = query("select 1 from all_objects where object_type = ? and owner = ? and object_name = ?",
                                  type, schema.getName(), name)) {
            return rs.next() ? new SchemaObject(type, schema, name) : null;
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }
}
