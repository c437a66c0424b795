/*
 * Stand-in for the IDE's Tools > Preferences dialog: a tab per page that a manifest names (<preferences-page
 * label="..." class="..."/>, a DefaultTraversablePanel). Each page loads its values on entry; OK has each store
 * them (a page may refuse, with a message) and closes the dialog; Cancel drops the changes.
 */
package oracle.ide.config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public final class PreferencesDialog {
    private static final Map<String, String> s_pages = new LinkedHashMap<>();

    private PreferencesDialog() {
    }

    public static synchronized void addPage(String label, String className) {
        s_pages.put(label, className);
    }

    /** Shows the dialog (modal); call on the event thread. */
    public static void show() {
        JDialog dialog = new JDialog(Ide.getMainWindow(), "Preferences", true);
        TraversableContext context = new TraversableContext();
        JTabbedPane tabs = new JTabbedPane();
        List<DefaultTraversablePanel> pages = new ArrayList<>();
        synchronized (PreferencesDialog.class) {
            s_pages.forEach((label, className) -> {
                try {
                    DefaultTraversablePanel page = (DefaultTraversablePanel) Class.forName(className).getDeclaredConstructor().newInstance();
                    page.onEntry(context);
                    pages.add(page);
                    tabs.addTab(label, page);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(className, e);
                }
            });
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            try {
                for (DefaultTraversablePanel page : pages) {
                    page.onExit(context);
                }
                dialog.dispose();
            } catch (TraversalException ex) {
                ex.showMessageDialog(dialog);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(500, 300);
        dialog.setLocationRelativeTo(Ide.getMainWindow());
        dialog.setVisible(true);
    }
}
