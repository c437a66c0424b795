/* Stand-in for the host's description of a recognized connection. */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;

public class ConnectionInfo {
    private final String m_name;
    private final Connection m_connection;
    private final Version m_version;
    private final String m_type;
    private final String m_catalog;
    private final String m_owner;

    public ConnectionInfo(String name, Connection connection, Version version, String type, String catalog, String owner) {
        m_name = name;
        m_connection = connection;
        m_version = version;
        m_type = type;
        m_catalog = catalog;
        m_owner = owner;
    }

    public String getConnectionName() {
        return m_name;
    }

    public Connection getConnection() {
        return m_connection;
    }

    public Version getVersion() {
        return m_version;
    }

    public String getConnectionType() {
        return m_type;
    }

    public String getCatalog() {
        return m_catalog;
    }

    public String getOwner() {
        return m_owner;
    }
}
