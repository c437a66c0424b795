/* Stand-in for the host's empty connection listener. */
package oracle.dbtools.raptor.connections;

public abstract class AbstractConnectionListener implements ConnectionListener {
    @Override
    public void connectionAdded(ConnectionEvent e) {
    }

    @Override
    public void connectionRemoved(ConnectionEvent e) {
    }

    @Override
    public void connectionModified(ConnectionEvent e) {
    }
}
