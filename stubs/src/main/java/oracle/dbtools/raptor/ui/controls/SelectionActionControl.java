/*
 * Stand-in for the host's selection control: the selected items beside the other available ones (modes 0 and 1),
 * or one list ordered with Up and Down (mode 2). List part SELECTED_ITEMS holds the selection in order.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class SelectionActionControl extends ActionControl<List<String>> {
    private final ListMover m_lists;
    private final JPanel m_ui;

    public SelectionActionControl(String id, String label, List<String> selected, List<String> available) {
        this(id, label, 0, selected, available);
    }

    public SelectionActionControl(String id, String label, int mode, List<String> items) {
        this(id, label, mode, items, items);
    }

    public SelectionActionControl(String id, String label, int mode, List<String> selected, List<String> available) {
        super(id, label);
        m_lists = new ListMover(id, this::firePropertyChangeListeners);
        m_lists.fill(selected, available);
        if (mode == 2) {
            JList<String> list = new JList<>(m_lists.chosen);
            list.setName(id + "_selected");
            JButton up = new JButton("Up");
            up.setName(id + "_up");
            up.addActionListener(e -> shift(list, -1));
            JButton down = new JButton("Down");
            down.setName(id + "_down");
            down.addActionListener(e -> shift(list, 1));
            JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
            buttons.add(up);
            buttons.add(down);
            m_ui = new JPanel(new BorderLayout(5, 0));
            m_ui.add(new JScrollPane(list), BorderLayout.CENTER);
            m_ui.add(buttons, BorderLayout.EAST);
        } else {
            m_ui = m_lists;
        }
        m_ui.setName(id);
    }

    private void shift(JList<String> list, int by) {
        int i = list.getSelectedIndex();
        int j = i + by;
        if (i >= 0 && j >= 0 && j < m_lists.chosen.size()) {
            String item = m_lists.chosen.remove(i);
            m_lists.chosen.add(j, item);
            list.setSelectedIndex(j);
            firePropertyChangeListeners();
        }
    }

    /** Shows new contents: the selected items and the available ones. */
    public void resetListContents(List<String> selected, List<String> available) {
        m_lists.fill(selected, available);
        firePropertyChangeListeners();
    }

    @Override
    public Component getUI() {
        return m_ui;
    }

    @Override
    public Value getValue() {
        Value v = new Value();
        v.addList("SELECTED_ITEMS", ListMover.items(m_lists.chosen));
        return v;
    }
}
