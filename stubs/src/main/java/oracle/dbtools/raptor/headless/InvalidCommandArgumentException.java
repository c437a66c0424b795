/* Stand-in for the host's exception of command-line arguments that a command processor refuses. */
package oracle.dbtools.raptor.headless;

public class InvalidCommandArgumentException extends Exception {
    public InvalidCommandArgumentException(String message) {
        super(message);
    }
}
