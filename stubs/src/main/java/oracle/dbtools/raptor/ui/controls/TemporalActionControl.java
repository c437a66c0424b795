/* Stand-in for the host's date and time control: a field in the given format; its value is the formatted text. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TemporalActionControl extends ActionControl<OraTemporalDatum> {
    private final JFormattedTextField m_field;

    public TemporalActionControl(String id, String label, DateFormat format) {
        this(id, label, null, format);
    }

    public TemporalActionControl(String id, String label, OraTemporalDatum initial, DateFormat format) {
        super(id, label);
        m_field = new JFormattedTextField(format);
        m_field.setName(id);
        m_field.setColumns(20);
        m_field.setValue(initial == null ? new Date() : Date.from(initial.toInstant()));
        m_field.addPropertyChangeListener("value", e -> firePropertyChangeListeners());
    }

    @Override
    public Component getUI() {
        return m_field;
    }

    @Override
    public Value getValue() {
        return new Value(m_field.getText());
    }
}
