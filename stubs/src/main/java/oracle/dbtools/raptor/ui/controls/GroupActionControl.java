/*
 * Stand-in for the host's group of controls shown as one: its children in a panel, each beside its label. The
 * dialog's values hold each child under its own id; a change in a child tells the group's listeners.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;

public abstract class GroupActionControl extends ActionControl<String> {
    private JPanel m_panel;

    protected GroupActionControl() {
        super(null, null);
    }

    public abstract List<ActionControl> getChildControls();

    @Override
    public Component getUI() {
        if (m_panel == null) {
            m_panel = new JPanel(new GridBagLayout());
            int row = 0;
            for (ActionControl c : getChildControls()) {
                if (c.isLabelShown()) {
                    m_panel.add(new JLabel(c.getLabel()), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                                                 GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
                }
                m_panel.add(c.getUI(), new GridBagConstraints(c.isLabelShown() ? 1 : 0, row++, c.isLabelShown() ? 1 : 2, 1, 1, 0,
                                                              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                              new Insets(2, 0, 2, 0), 0, 0));
                c.addPropertyChangeListener(e -> firePropertyChangeListeners());
            }
        }
        return m_panel;
    }

    @Override
    public Value getValue() {
        return new Value();
    }

    @Override
    public void enableUI(boolean enabled) {
        for (ActionControl c : getChildControls()) {
            c.enableUI(enabled);
        }
    }

    protected String getQuery(Connection conn, String id) {
        return Utils.getQuery(getClass(), conn, id);
    }
}
