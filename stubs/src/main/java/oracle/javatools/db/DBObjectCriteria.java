/* Stand-in for the IDE's criteria that name one database object. */
package oracle.javatools.db;

public class DBObjectCriteria {
    private final String m_type;
    private final Schema m_schema;
    private final String m_name;

    private DBObjectCriteria(String type, Schema schema, String name) {
        m_type = type;
        m_schema = schema;
        m_name = name;
    }

    public static DBObjectCriteria createCriteria(String type, Schema schema, String name) {
        return new DBObjectCriteria(type, schema, name);
    }

    public String getType() {
        return m_type;
    }

    public Schema getSchema() {
        return m_schema;
    }

    public String getName() {
        return m_name;
    }
}
