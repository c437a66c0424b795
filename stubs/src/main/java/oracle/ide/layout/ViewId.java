/* Stand-in for the IDE's view id: the id of a view type plus the name of one view of it. */
package oracle.ide.layout;

import java.util.Objects;

public class ViewId {
    private final String m_type;
    private final String m_name;

    public ViewId(String type, String name) {
        m_type = type;
        m_name = name;
    }

    public String getType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewId && Objects.equals(m_type, ((ViewId) o).m_type)
            && Objects.equals(m_name, ((ViewId) o).m_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_type, m_name);
    }

    @Override
    public String toString() {
        return m_type + "." + m_name;
    }
}
