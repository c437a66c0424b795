/* Stand-in for the host's list control: a list of texts; its value is the selected one, and part "items" all of them. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class ListActionControl extends ActionControl<String> {
    private final JList<String> m_list = new JList<>();
    private final JScrollPane m_ui = new JScrollPane(m_list);

    public ListActionControl(String id, String label, String[] items) {
        super(id, label);
        m_list.setName(id);
        m_list.setVisibleRowCount(5);
        setListData(items);
        m_list.addListSelectionListener(e -> firePropertyChangeListeners());
    }

    public void setListData(String[] items) {
        m_list.setListData(items);
    }

    @Override
    public Component getUI() {
        return m_ui;
    }

    @Override
    public Value getValue() {
        Value v = new Value(m_list.getSelectedValue());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < m_list.getModel().getSize(); i++) {
            items.add(m_list.getModel().getElementAt(i));
        }
        v.addList("items", items);
        return v;
    }
}
