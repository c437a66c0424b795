/*
 * Stand-in for the host's shuttle: the available items on the left, the selected ones on the right, and buttons that
 * move the chosen items (add, remove) or all of them (addAll, removeAll) across.
 */
package oracle.dbtools.raptor.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ShuttlePanel extends JPanel {
    private final DefaultListModel<String> m_available = new DefaultListModel<>();
    private final DefaultListModel<String> m_selected = new DefaultListModel<>();

    public ShuttlePanel(List<String> available, List<String> selected) {
        super(new GridLayout(1, 3, 5, 0));
        JList<String> left = list("available", m_available);
        JList<String> right = list("selected", m_selected);
        JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
        buttons.add(button("add", ">", () -> move(left.getSelectedValuesList(), m_available, m_selected)));
        buttons.add(button("addAll", ">>", () -> move(list(m_available), m_available, m_selected)));
        buttons.add(button("remove", "<", () -> move(right.getSelectedValuesList(), m_selected, m_available)));
        buttons.add(button("removeAll", "<<", () -> move(list(m_selected), m_selected, m_available)));
        JPanel middle = new JPanel(new BorderLayout());
        middle.add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(left));
        add(middle);
        add(new JScrollPane(right));
        setLists(available, selected);
    }

    private static JList<String> list(String name, DefaultListModel<String> model) {
        JList<String> list = new JList<>(model);
        list.setName(name);
        return list;
    }

    private static JButton button(String name, String text, Runnable action) {
        JButton b = new JButton(text);
        b.setName(name);
        b.addActionListener(e -> action.run());
        return b;
    }

    private static List<String> list(DefaultListModel<String> model) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            items.add(model.get(i));
        }
        return items;
    }

    private static void move(List<String> items, DefaultListModel<String> from, DefaultListModel<String> to) {
        for (String item : items) {
            from.removeElement(item);
            to.addElement(item);
        }
    }

    public void setLists(List<String> available, List<String> selected) {
        m_available.clear();
        m_selected.clear();
        available.forEach(m_available::addElement);
        selected.forEach(m_selected::addElement);
    }

    /** The selected items, in their order. */
    public List<String> getSelected() {
        return list(m_selected);
    }

    public JPanel getPanel() {
        return this;
    }
}
