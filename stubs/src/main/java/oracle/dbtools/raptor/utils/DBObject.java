/*
 * Stand-in for the host's description of the navigator object an action runs on: its connection, schema, type
 * and name; for a node under an object, the parent object's name and the node's own; and the node's properties.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

public class DBObject {
    private final String m_connName;
    private final String m_schema;
    private final String m_type;
    private final String m_folderType;
    private final String m_objectName;
    private final String m_childName;
    private final String m_label;
    private final Map<String, Object> m_properties;

    public DBObject(String connName, String schema, String type, String folderType, String objectName, String childName,
                    String label, Map<String, Object> properties) {
        m_connName = connName;
        m_schema = schema;
        m_type = type;
        m_folderType = folderType;
        m_objectName = objectName;
        m_childName = childName;
        m_label = label;
        m_properties = properties == null ? new HashMap<>() : properties;
    }

    public String getConnectionName() {
        return m_connName;
    }

    public Connection getConnection() {
        try {
            return Connections.getInstance().getConnection(m_connName);
        } catch (DBException e) {
            throw new IllegalStateException(e);
        }
    }

    public Database getDatabase() {
        try {
            return Connections.getInstance().getDatabase(m_connName);
        } catch (DBException e) {
            return null;
        }
    }

    public String getSchemaName() {
        return m_schema;
    }

    public String getObjectType() {
        return m_type;
    }

    /** The type of the folder the node is in. */
    public String getObjectFolderType() {
        return m_folderType;
    }

    public String getObjectName() {
        return m_objectName;
    }

    public String getChildName() {
        return m_childName;
    }

    /** The name the node shows. */
    public String getLabel() {
        return m_label;
    }

    /** The node's properties (the columns of its row). */
    public Map<String, Object> getDictionary() {
        return m_properties;
    }
}
