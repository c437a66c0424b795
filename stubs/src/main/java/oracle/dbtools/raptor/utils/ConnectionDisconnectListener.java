/* Stand-in for the host's listener of connections being closed. */
package oracle.dbtools.raptor.utils;

public interface ConnectionDisconnectListener {
    void checkDisconnect(ConnectionDetails cd) throws DisconnectVetoException;

    void connectionDisconnected(ConnectionDetails cd);
}
