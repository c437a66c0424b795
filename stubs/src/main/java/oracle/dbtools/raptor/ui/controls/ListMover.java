/* Part of the stand-in's list controls: two lists and the buttons that move items between them. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ListMover extends JPanel {
    final DefaultListModel<String> available = new DefaultListModel<>();
    final DefaultListModel<String> chosen = new DefaultListModel<>();
    private final JList<String> m_available = new JList<>(available);
    private final JList<String> m_chosen = new JList<>(chosen);

    ListMover(String id, Runnable changed) {
        super(new BorderLayout(5, 5));
        m_available.setName(id + "_available");
        m_chosen.setName(id + "_selected");
        JButton add = new JButton(">");
        add.setName(id + "_add");
        add.addActionListener(e -> {
            move(m_available, available, chosen);
            changed.run();
        });
        JButton remove = new JButton("<");
        remove.setName(id + "_remove");
        remove.addActionListener(e -> {
            move(m_chosen, chosen, available);
            changed.run();
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
        buttons.add(add);
        buttons.add(remove);
        JPanel center = new JPanel(new BorderLayout());
        center.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(m_available), BorderLayout.WEST);
        add(center, BorderLayout.CENTER);
        add(new JScrollPane(m_chosen), BorderLayout.EAST);
    }

    private static void move(JList<String> from, DefaultListModel<String> source, DefaultListModel<String> target) {
        for (String s : from.getSelectedValuesList()) {
            source.removeElement(s);
            target.addElement(s);
        }
    }

    /** Fills the lists: the chosen items, and the others of all items. */
    void fill(List<String> chosenItems, List<String> all) {
        available.clear();
        chosen.clear();
        for (String s : chosenItems) {
            chosen.addElement(s);
        }
        for (String s : all) {
            if (!chosenItems.contains(s)) {
                available.addElement(s);
            }
        }
    }

    static List<String> items(DefaultListModel<String> model) {
        return model.isEmpty() ? new ArrayList<>() : new ArrayList<>(Collections.list(model.elements()));
    }
}
