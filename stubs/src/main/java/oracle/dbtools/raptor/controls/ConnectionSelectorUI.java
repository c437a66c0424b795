/* Stand-in for the host's connection chooser: a modal dialog listing the defined connections. */
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

public final class ConnectionSelectorUI {
    private ConnectionSelectorUI() {
    }

    /** The qualified name of the chosen connection, or null when the user cancels. */
    public static String getConnection(String title, String label, String selected, boolean showAll, boolean oracleOnly) {
        String[] names = Connections.getInstance().getConnNames();
        String[] display = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            display[i] = Connections.getDisplayName(names[i]);
        }
        JComboBox<String> combo = new JComboBox<>(display);
        combo.setName("connections");
        if (selected != null) {
            combo.setSelectedItem(Connections.getDisplayName(selected));
        }
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(combo, BorderLayout.CENTER);
        int r = JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.PLAIN_MESSAGE);
        return r == JOptionPane.OK_OPTION && combo.getSelectedIndex() >= 0 ? names[combo.getSelectedIndex()] : null;
    }
}
