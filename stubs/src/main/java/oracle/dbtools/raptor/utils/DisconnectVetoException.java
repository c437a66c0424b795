/* Stand-in for the host's veto of a disconnect. */
package oracle.dbtools.raptor.utils;

public class DisconnectVetoException extends Exception {
    public DisconnectVetoException(String message) {
        super(message);
    }
}
