/* Stand-in for the host's description of a navigator object type: its type, icon and node class. */
package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

public class DatabaseObject {
    private final String m_type;
    private final Icon m_icon;
    private final Class<?> m_implementationClass;

    public DatabaseObject(String type, Icon icon, Class<?> implementationClass) {
        m_type = type;
        m_icon = icon;
        m_implementationClass = implementationClass;
    }

    public String getType() {
        return m_type;
    }

    public Icon getIcon() {
        return m_icon;
    }

    public Class<?> getImplementationClass() {
        return m_implementationClass;
    }
}
