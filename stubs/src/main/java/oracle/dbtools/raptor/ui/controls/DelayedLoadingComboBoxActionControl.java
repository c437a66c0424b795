/*
 * Stand-in for the host's combo box control whose items load in the background: the loader runs when the control
 * is created and the items it gives replace the initial value (the first selected when asked); its value is the selected item.
 */
package oracle.dbtools.raptor.ui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class DelayedLoadingComboBoxActionControl extends ComboBoxActionControl {
    public DelayedLoadingComboBoxActionControl(String id, String label, String initial,
                                               DelayedLoadingComboBoxLoader loader, boolean selectFirst) {
        super(id, label, new String[] { initial });
        Thread t = new Thread(() -> {
            List<String> items = new ArrayList<>();
            try {
                for (Object o : loader.getComboContents()) {
                    items.add(String.valueOf(o));
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
            }
            SwingUtilities.invokeLater(() -> {
                reset(items.toArray(new String[0]));
                if (!selectFirst) {
                    m_combo.setSelectedIndex(-1);
                }
            });
        }, "load " + id);
        t.setDaemon(true);
        t.start();
    }
}
