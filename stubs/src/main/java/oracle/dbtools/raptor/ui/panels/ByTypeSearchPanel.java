/* Stand-in for the host's search by object type: an owner box (empty for all), a name pattern and a Lookup button. */
package oracle.dbtools.raptor.ui.panels;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.search.SearchPanel;

public class ByTypeSearchPanel extends SearchPanel {
    private final JComboBox<String> m_owner = new JComboBox<>();
    private final JTextField m_name = new JTextField("%", 15);
    private final JButton m_lookup = new JButton("Lookup");
    private Runnable m_action;

    public ByTypeSearchPanel() {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        m_owner.setName("searchOwner");
        m_name.setName("searchName");
        m_lookup.setName("lookup");
        add(new JLabel("Schema:"));
        add(m_owner);
        add(new JLabel("Name:"));
        add(m_name);
        add(m_lookup);
        m_lookup.addActionListener(e -> {
            if (m_action != null) {
                m_action.run();
            }
        });
    }

    @Override
    public void setOwners(List<String> owners) {
        Object chosen = m_owner.getSelectedItem();
        m_owner.removeAllItems();
        m_owner.addItem("");
        owners.forEach(m_owner::addItem);
        m_owner.setSelectedItem(chosen == null ? "" : chosen);
    }

    @Override
    public String getOwner() {
        Object o = m_owner.getSelectedItem();
        return o == null || o.toString().isEmpty() ? null : o.toString();
    }

    @Override
    public String getNamePattern() {
        return m_name.getText().trim().isEmpty() ? "%" : m_name.getText().trim();
    }

    @Override
    public void setSearchAction(Runnable action) {
        m_action = action;
    }
}
