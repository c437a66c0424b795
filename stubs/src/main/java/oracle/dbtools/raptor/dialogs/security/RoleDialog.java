/* Stand-in for the host's role dialog: CREATE ROLE or ALTER ROLE, identified by a password or not. */
package oracle.dbtools.raptor.dialogs.security;

public class RoleDialog extends SubjectDialog {
    @Override
    protected String getKeyword() {
        return "ROLE";
    }

    @Override
    protected String getScript(Operation op, String name, String password) {
        String auth = password.isEmpty() ? "NOT IDENTIFIED" : "IDENTIFIED BY \"" + password + "\"";
        return (op == Operation.CREATE ? "CREATE ROLE \"" : "ALTER ROLE \"") + name + "\" " + auth;
    }
}
