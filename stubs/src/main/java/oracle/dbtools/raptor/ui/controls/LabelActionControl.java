/* Stand-in for the host's text-only control: a label across the form. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JLabel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class LabelActionControl extends ActionControl<String> {
    private final JLabel m_label;

    public LabelActionControl(String id, String text) {
        super(id, text);
        m_label = new JLabel(text);
        m_label.setName(id);
    }

    @Override
    public boolean isLabelShown() {
        return false;
    }

    @Override
    public Component getUI() {
        return m_label;
    }

    @Override
    public Value getValue() {
        return new Value(m_label.getText());
    }
}
