/* Stand-in for the host's connection identifier: a connection's name, and the connection when it was given. */
package oracle.dbtools.db;

import java.sql.Connection;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class DefaultConnectionIdentifier implements ConnectionIdentifier {
    private final String m_name;
    private final Connection m_conn;

    private DefaultConnectionIdentifier(String name, Connection conn) {
        m_name = name;
        m_conn = conn;
    }

    public static ConnectionIdentifier createIdentifier(String connName, Object details) {
        return new DefaultConnectionIdentifier(connName, null);
    }

    public static ConnectionIdentifier createIdentifier(Connection conn) {
        return new DefaultConnectionIdentifier(Connections.getInstance().getConnectionName(conn), conn);
    }

    @Override
    public String getConnectionName() {
        return m_name;
    }

    /** The connection identified: the one given, or the shared connection of the name. */
    public Connection getConnection() throws DBException {
        return m_conn != null ? m_conn : Connections.getInstance().getConnection(m_name);
    }
}
