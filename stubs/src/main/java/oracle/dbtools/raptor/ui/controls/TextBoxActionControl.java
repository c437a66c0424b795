/* Stand-in for the host's text field control (optionally restricted by a format, e.g. integers). */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class TextBoxActionControl extends ActionControl<String> {
    private final JTextField m_field;

    public TextBoxActionControl(String id, String label, String value) {
        this(id, label, value, null);
    }

    public TextBoxActionControl(String id, String label, String value, Format format) {
        super(id, label);
        m_field = format == null ? new JTextField(value, 30) : new JFormattedTextField(format);
        if (format != null) {
            m_field.setText(value);
            m_field.setColumns(30);
        }
        m_field.setName(id);
        fireOnChange(m_field.getDocument());
    }

    /** A format for whole numbers, without grouping. */
    public static Format getIntegerFormat() {
        NumberFormat f = NumberFormat.getIntegerInstance();
        f.setGroupingUsed(false);
        return f;
    }

    public void set(String value) {
        m_field.setText(value);
    }

    @Override
    public Component getUI() {
        return m_field;
    }

    @Override
    public Value getValue() {
        return new Value(m_field.getText());
    }

    @Override
    public void setEditable(boolean editable) {
        m_field.setEditable(editable);
    }
}
