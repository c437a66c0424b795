/* Stand-in for the host's separator control: a line between groups of controls, with no value. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JSeparator;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class SeperatorActionControl extends ActionControl<String> {
    private final JSeparator m_separator = new JSeparator();

    public SeperatorActionControl() {
        super(null, null);
    }

    public SeperatorActionControl(Color color) {
        this();
        m_separator.setForeground(color);
    }

    @Override
    public Component getUI() {
        return m_separator;
    }

    @Override
    public Value getValue() {
        return new Value();
    }
}
