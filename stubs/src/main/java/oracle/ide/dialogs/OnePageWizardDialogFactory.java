/* Stand-in for the IDE's one-page dialog: a panel with OK and Cancel (run at once, or made for WizardLauncher). */
package oracle.ide.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;

public final class OnePageWizardDialogFactory {
    private OnePageWizardDialogFactory() {
    }

    /** Shows the panel modally; true when the user pressed OK. */
    public static boolean runDialog(Component panel, Component focus, String title) {
        return JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION,
                                             JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /** A dialog of the panel with the buttons (10: OK and Cancel), to run with WizardLauncher. */
    public static JEWTDialog createJEWTDialog(Component panel, Component focus, String title, int buttons) {
        return new JEWTDialog(Ide.getMainWindow(), panel, title);
    }
}
