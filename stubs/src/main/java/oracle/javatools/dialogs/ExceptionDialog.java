/* Stand-in for the IDE's exception dialog. */
package oracle.javatools.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class ExceptionDialog {
    private ExceptionDialog() {
    }

    public static void showExceptionDialog(Component parent, Throwable t, String message) {
        JOptionPane.showMessageDialog(parent, message + "\n" + t, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
