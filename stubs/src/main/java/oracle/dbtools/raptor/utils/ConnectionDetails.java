/* Stand-in for the host's description of an open connection. */
package oracle.dbtools.raptor.utils;

public class ConnectionDetails {
    private final String m_name;

    public ConnectionDetails(String qualifiedName) {
        m_name = qualifiedName;
    }

    public String getQualifiedConnectionName() {
        return m_name;
    }
}
