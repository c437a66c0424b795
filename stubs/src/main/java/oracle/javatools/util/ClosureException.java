/* Stand-in for the IDE's exception of work run on the event thread. */
package oracle.javatools.util;

public class ClosureException extends Exception {
    public ClosureException(Throwable cause) {
        super(cause);
    }
}
