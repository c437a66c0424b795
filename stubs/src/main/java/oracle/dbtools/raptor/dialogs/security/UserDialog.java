/* Stand-in for the host's user dialog: CREATE USER or ALTER USER with a password. */
package oracle.dbtools.raptor.dialogs.security;

public class UserDialog extends SubjectDialog {
    @Override
    protected String getKeyword() {
        return "USER";
    }

    @Override
    protected String getScript(Operation op, String name, String password) {
        if (op == Operation.CREATE) {
            return "CREATE USER \"" + name + "\" IDENTIFIED BY \"" + password + "\"";
        }
        return password.isEmpty() ? "" : "ALTER USER \"" + name + "\" IDENTIFIED BY \"" + password + "\"";
    }
}
