/* Stand-in for the host navigator's exception that aborts a node load. */
package oracle.dbtools.raptor.navigator.model;

public class AbortException extends Exception {
    public AbortException(String message) {
        super(message);
    }
}
