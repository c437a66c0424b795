/* Stand-in for the IDE's dialog launcher: shows the dialog modally (on the event thread) until it closes. */
package oracle.ide.dialogs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public final class WizardLauncher {
    private WizardLauncher() {
    }

    public static void runDialog(JDialog dialog) {
        if (SwingUtilities.isEventDispatchThread()) {
            dialog.setVisible(true);
            return;
        }
        try {
            SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
