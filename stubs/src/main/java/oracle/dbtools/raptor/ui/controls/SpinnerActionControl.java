/* Stand-in for the host's number spinner control. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class SpinnerActionControl extends ActionControl<Integer> {
    private final JSpinner m_spinner;

    public SpinnerActionControl(String id, String label, int value, int min, int max, int step) {
        super(id, label);
        m_spinner = new JSpinner(new SpinnerNumberModel(value, min, max, step));
        m_spinner.setName(id);
        m_spinner.addChangeListener(e -> firePropertyChangeListeners());
    }

    @Override
    public Component getUI() {
        return m_spinner;
    }

    @Override
    public Value getValue() {
        return new Value(String.valueOf(m_spinner.getValue()));
    }
}
