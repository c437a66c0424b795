/*
 * Stand-in for the host's connection chooser: a combo box of the qualified names of the defined connections that it
 * accepts (shown by their names), with an empty first item for no connection.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import oracle.dbtools.raptor.utils.Connections;

public class DBConnectionComboBox {
    private final JComboBox<String> m_combo = new JComboBox<>();

    public DBConnectionComboBox() {
        m_combo.setName("connection");
        m_combo.addItem("");
        for (String name : Connections.getInstance().getConnNames(this::accept)) {
            m_combo.addItem(name);
        }
        m_combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                                                          boolean focus) {
                return super.getListCellRendererComponent(list, Connections.getDisplayName((String) value), index, selected,
                                                          focus);
            }
        });
    }

    /** Whether the chooser lists the connection. */
    protected boolean accept(String connName) {
        return true;
    }

    public JComboBox<String> getJComboBox() {
        return m_combo;
    }

    /** The qualified name of the chosen connection ("" for none). */
    public String getCurrentConnectionName() {
        return (String) m_combo.getSelectedItem();
    }

    public void setCurrentConnection(String connName) {
        m_combo.setSelectedItem(connName);
    }
}
