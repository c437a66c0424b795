/*
 * Stand-in for the host's file size control: a number and a unit (K, M, G, T). Value parts: SizeClause (e.g.
 * 100K), Bytes and Size (the number); the main value is the size clause.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class FileSizeActionControl extends ActionControl<Long> {
    private static final String[] UNITS = { "K", "M", "G", "T" };
    private final JSpinner m_size;
    private final JComboBox<String> m_unit = new JComboBox<>(UNITS);
    private final JPanel m_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

    public FileSizeActionControl(String id, String label, long bytes) {
        super(id, label);
        int unit = 0;
        long size = Math.max(bytes / 1024, 0);
        while (unit < UNITS.length - 1 && size >= 1024 && size % 1024 == 0) {
            size /= 1024;
            unit++;
        }
        m_size = new JSpinner(new SpinnerNumberModel(Long.valueOf(size), Long.valueOf(0), Long.valueOf(Long.MAX_VALUE),
                                                     Long.valueOf(1)));
        m_size.setName(id);
        m_unit.setName(id + "Unit");
        m_unit.setSelectedIndex(unit);
        m_size.addChangeListener(e -> firePropertyChangeListeners());
        m_unit.addActionListener(e -> firePropertyChangeListeners());
        m_panel.add(m_size);
        m_panel.add(m_unit);
    }

    @Override
    public Component getUI() {
        return m_panel;
    }

    @Override
    public Value getValue() {
        long size = ((Number) m_size.getValue()).longValue();
        long bytes = size << (10 * (m_unit.getSelectedIndex() + 1));
        String clause = size + UNITS[m_unit.getSelectedIndex()];
        Value v = new Value(clause);
        v.add("SizeClause", clause);
        v.add("Bytes", Long.toString(bytes));
        v.add("Size", Long.toString(size));
        return v;
    }
}
