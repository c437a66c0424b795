/* Stand-in for the host's error reporter: logs the error and shows it to the user. */
package oracle.dbtools.raptor.utils;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    public static void handleException(Throwable t) {
        handleException(t, null, -1);
    }

    public static void handleException(Throwable t, String sql, int line) {
        Logger.getLogger(ExceptionHandler.class.getName()).log(Level.WARNING, sql == null ? t.toString() : sql, t);
        if (!GraphicsEnvironment.isHeadless()) {
            String msg = t.getMessage() != null ? t.getMessage() : t.toString();
            SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), msg, "Error", null));
        }
    }
}
