/* Stand-in for the IDE's exception of a connection that cannot be opened. */
package oracle.jdeveloper.db;

public class ConnectionException extends Exception {
    public ConnectionException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
