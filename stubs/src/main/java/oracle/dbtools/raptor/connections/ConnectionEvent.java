/* Stand-in for the host's event of a changed connection definition. */
package oracle.dbtools.raptor.connections;

public class ConnectionEvent {
    private final String m_name;
    private final String m_oldName;

    public ConnectionEvent(String name, String oldName) {
        m_name = name;
        m_oldName = oldName;
    }

    public String getConnectionName() {
        return m_name;
    }

    public String getOldName() {
        return m_oldName;
    }
}
