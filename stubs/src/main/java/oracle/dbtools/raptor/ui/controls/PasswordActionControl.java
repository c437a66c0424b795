/* Stand-in for the host's password field control: its value is the typed text. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JPasswordField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class PasswordActionControl extends ActionControl<String> {
    private final JPasswordField m_field = new JPasswordField(30);

    public PasswordActionControl(String id, String label) {
        super(id, label);
        m_field.setName(id);
        fireOnChange(m_field.getDocument());
    }

    @Override
    public Component getUI() {
        return m_field;
    }

    @Override
    public Value getValue() {
        return new Value(new String(m_field.getPassword()));
    }
}
