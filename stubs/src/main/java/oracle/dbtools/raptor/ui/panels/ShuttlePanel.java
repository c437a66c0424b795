/*
 * Stand-in for the host's shuttle: the available items on the left, the selected ones on the right, and buttons that
 * move the chosen items (add, remove) or all of them (addAll, removeAll) across. The items are shown as their texts;
 * a null list is an empty one. A disabled shuttle moves nothing.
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
    private final DefaultListModel<Object> m_available = new DefaultListModel<>();
    private final DefaultListModel<Object> m_selected = new DefaultListModel<>();
    private final List<java.awt.Component> m_parts = new ArrayList<>();

    public ShuttlePanel(List<?> available, List<?> selected) {
        super(new GridLayout(1, 3, 5, 0));
        JList<Object> left = list("available", m_available);
        JList<Object> right = list("selected", m_selected);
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

    private JList<Object> list(String name, DefaultListModel<Object> model) {
        JList<Object> list = new JList<>(model);
        list.setName(name);
        m_parts.add(list);
        return list;
    }

    private JButton button(String name, String text, Runnable action) {
        JButton b = new JButton(text);
        b.setName(name);
        b.addActionListener(e -> action.run());
        m_parts.add(b);
        return b;
    }

    private static List<Object> list(DefaultListModel<Object> model) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            items.add(model.get(i));
        }
        return items;
    }

    private static void move(List<Object> items, DefaultListModel<Object> from, DefaultListModel<Object> to) {
        for (Object item : items) {
            from.removeElement(item);
            to.addElement(item);
        }
    }

    public void setLists(List<?> available, List<?> selected) {
        m_available.clear();
        m_selected.clear();
        if (available != null) {
            available.forEach(m_available::addElement);
        }
        if (selected != null) {
            selected.forEach(m_selected::addElement);
        }
    }

    /** Lets the user move items, or not. */
    public void enableShuttle(boolean enable) {
        m_parts.forEach(c -> c.setEnabled(enable));
    }

    /** The selected items, in their order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelected() {
        return (List<T>) list(m_selected);
    }

    public JPanel getPanel() {
        return this;
    }
}
