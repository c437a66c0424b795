/* Stand-in for the host's combo box control: its value is the selected item. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class ComboBoxActionControl extends ActionControl<String> {
    protected final JComboBox<String> m_combo = new JComboBox<>();

    public ComboBoxActionControl(String id, String label, String[] items) {
        this(id, label, items, null);
    }

    public ComboBoxActionControl(String id, String label, String[] items, String selected) {
        super(id, label);
        m_combo.setName(id);
        reset(items, selected);
        m_combo.addActionListener(e -> firePropertyChangeListeners());
    }

    /** Replaces the items; the first is selected. */
    public void reset(String... items) {
        reset(items, null);
    }

    public void reset(String[] items, String selected) {
        m_combo.removeAllItems();
        for (String item : items) {
            m_combo.addItem(item);
        }
        if (selected != null) {
            m_combo.setSelectedItem(selected);
        } else if (items.length > 0) {
            m_combo.setSelectedIndex(0);
        }
    }

    public void set(String item) {
        m_combo.setSelectedItem(item);
    }

    public int getNumSelections() {
        return m_combo.getItemCount();
    }

    @Override
    public Component getUI() {
        return m_combo;
    }

    @Override
    public Value getValue() {
        Object o = m_combo.getSelectedItem();
        return new Value(o == null ? null : o.toString());
    }
}
