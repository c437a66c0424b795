/* Stand-in for the IDE's database schema model object. */
package oracle.javatools.db;

public class Schema {
    private final String m_name;

    public Schema(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
