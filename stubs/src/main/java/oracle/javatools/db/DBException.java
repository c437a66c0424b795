/* Stand-in for the IDE's database model exception. */
package oracle.javatools.db;

public class DBException extends Exception {
    public DBException(String message) {
        super(message);
    }

    public DBException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
