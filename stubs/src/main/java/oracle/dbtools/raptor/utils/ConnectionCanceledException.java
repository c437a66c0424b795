/* Stand-in for the host's exception of a connect the user cancelled. */
package oracle.dbtools.raptor.utils;

public class ConnectionCanceledException extends Exception {
    public ConnectionCanceledException() {
        super("Connection cancelled");
    }
}
