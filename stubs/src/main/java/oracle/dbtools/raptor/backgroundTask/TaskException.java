/* Stand-in for the host's exception of a failed background task. */
package oracle.dbtools.raptor.backgroundTask;

public class TaskException extends Exception {
    public TaskException(String message) {
        super(message);
    }

    public TaskException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
