/* Stand-in for the host's check box control: its value is "true" or "false". */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JCheckBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class BooleanCheckBoxActionControl extends ActionControl<Boolean> {
    private final JCheckBox m_box;

    public BooleanCheckBoxActionControl(String id, String label, boolean checked) {
        super(id, label);
        m_box = new JCheckBox(label, checked);
        m_box.setName(id);
        m_box.addItemListener(e -> firePropertyChangeListeners());
    }

    @Override
    public boolean isLabelShown() {
        return false;
    }

    public void set(boolean checked) {
        m_box.setSelected(checked);
    }

    @Override
    public Component getUI() {
        return m_box;
    }

    @Override
    public Value getValue() {
        return new Value(Boolean.toString(m_box.isSelected()));
    }
}
