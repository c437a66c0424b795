/* Stand-in for the IDE's model of an object in a schema. */
package oracle.javatools.db;

public class SchemaObject {
    private final String m_type;
    private final Schema m_schema;
    private final String m_name;

    public SchemaObject(String type, Schema schema, String name) {
        m_type = type;
        m_schema = schema;
        m_name = name;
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
