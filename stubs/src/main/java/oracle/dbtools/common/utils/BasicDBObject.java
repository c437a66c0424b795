/* Stand-in for the host's description of a database object: its schema, name and type. */
package oracle.dbtools.common.utils;

public class BasicDBObject {
    private final String m_schema;
    private final String m_name;
    private final String m_type;

    public BasicDBObject(String schema, String name, String type) {
        m_schema = schema;
        m_name = name;
        m_type = type;
    }

    public String getSchemaName() {
        return m_schema;
    }

    public String getObjectName() {
        return m_name;
    }

    public String getObjectType() {
        return m_type;
    }
}
