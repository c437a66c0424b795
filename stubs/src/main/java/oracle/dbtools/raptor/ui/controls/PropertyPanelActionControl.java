/*
 * Stand-in for the host's panel of child controls shown as one control. Its value's part "<child id>" is a child's
 * value and "<child id>/<part>" a part of it; a change in a child tells the panel's listeners.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class PropertyPanelActionControl extends ActionControl<String> {
    private final JPanel m_panel = new JPanel(new GridBagLayout());
    private final List<ActionControl> m_children = new ArrayList<>();

    public PropertyPanelActionControl(String id, String label) {
        super(id, label);
        m_panel.setName(id);
    }

    /** A panel of the children with no id or label of its own. */
    public PropertyPanelActionControl(List<ActionControl> children) {
        this(null, null);
        addChildControls(children);
    }

    public void addChildControls(List<ActionControl> children) {
        for (ActionControl c : children) {
            int row = m_children.size();
            m_children.add(c);
            if (c.isLabelShown()) {
                m_panel.add(new JLabel(c.getLabel()), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                                             GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
            }
            m_panel.add(c.getUI(), new GridBagConstraints(c.isLabelShown() ? 1 : 0, row, c.isLabelShown() ? 1 : 2, 1, 1, 0,
                                                          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                          new Insets(2, 2, 2, 2), 0, 0));
            c.addPropertyChangeListener(e -> firePropertyChangeListeners());
        }
    }

    @Override
    public JComponent getUI() {
        return m_panel;
    }

    @Override
    public Value getValue() {
        return new Value() {
            @Override
            public String get(String part) {
                int slash = part.indexOf('/');
                String id = slash < 0 ? part : part.substring(0, slash);
                for (ActionControl c : m_children) {
                    if (c.getId().equals(id)) {
                        Value v = c.getValue();
                        return slash < 0 ? v.get() : v.get(part.substring(slash + 1));
                    }
                }
                return null;
            }
        };
    }
}
