/* Stand-in for the host's description of a connection type in a navigator hook. */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

public class ConnectionType {
    private final String m_name;
    private final Icon m_icon;

    public ConnectionType(String name, Icon icon) {
        m_name = name;
        m_icon = icon;
    }

    public String getName() {
        return m_name;
    }

    public Icon getIcon() {
        return m_icon;
    }
}
