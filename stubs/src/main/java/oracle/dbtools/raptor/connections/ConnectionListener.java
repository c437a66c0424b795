/* Stand-in for the host's listener of connection definitions being added, removed or changed. */
package oracle.dbtools.raptor.connections;

public interface ConnectionListener {
    void connectionAdded(ConnectionEvent e);

    void connectionRemoved(ConnectionEvent e);

    void connectionModified(ConnectionEvent e);
}
