/* Stand-in for the host's connection identifier by name. */
package oracle.dbtools.db;

public class DefaultConnectionIdentifier implements ConnectionIdentifier {
    private final String m_name;

    private DefaultConnectionIdentifier(String name) {
        m_name = name;
    }

    public static ConnectionIdentifier createIdentifier(String connName, Object details) {
        return new DefaultConnectionIdentifier(connName);
    }

    @Override
    public String getConnectionName() {
        return m_name;
    }
}
