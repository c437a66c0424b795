/* Stand-in for the host's login prompt: asks for the password of the user in the properties. */
package oracle.dbtools.raptor.dialogs.conn;

import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.ide.Ide;

public final class ConnectionInfoPanel {
    private ConnectionInfoPanel() {
    }

    public static void promptForConnection(Properties props) throws ConnectionCanceledException {
        JPasswordField field = new JPasswordField(20);
        field.setName("password");
        int r = JOptionPane.showConfirmDialog(Ide.getMainWindow(), field, "Password for " + props.getProperty("user"),
                                              JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (r != JOptionPane.OK_OPTION) {
            throw new ConnectionCanceledException();
        }
        props.setProperty("password", new String(field.getPassword()));
    }
}
