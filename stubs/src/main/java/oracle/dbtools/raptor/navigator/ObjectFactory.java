/* Stand-in for the host's object factory of one connection: the object types and folders of its navigator. */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;

public class ObjectFactory {
    private final ObjectFactoryRegistry m_registry;
    private final ConnectionInfo m_info;

    ObjectFactory(ObjectFactoryRegistry registry, ConnectionInfo info) {
        m_registry = registry;
        m_info = info;
    }

    /** The factory of the main (Connections) navigator for the connection. */
    public static ObjectFactory getFactory(String connName, Connection conn) {
        return ObjectFactoryRegistry.getRegistry("sqldev.nav").getFactory(connName, conn);
    }

    public Connection getConnection() {
        return m_info.getConnection();
    }

    public String getConnectionName() {
        return m_info.getConnectionName();
    }

    public String getSchema() {
        return m_info.getOwner();
    }

    public String getConnectionType() {
        return m_info.getConnectionType();
    }

    public ObjectType[] listTypes(String filter) {
        return new ObjectType[0];
    }

    public DatabaseObject getObjectDescriptor(String type) {
        return null;
    }

    public DBFolderInstance createFolderInstance(String type, DatabaseFolder folder) {
        return new DBFolderInstance(this, type, folder);
    }

    public Object createNodeInstance(String type) {
        return null;
    }

    public SchemaInstance createSchemaInstance(String schema) {
        return new SchemaInstance();
    }

    /** The schema-level view of the navigator: its categories. */
    public class SchemaInstance {
        public List<CategoryInstance> listCategories() {
            return new ArrayList<>();
        }
    }
}
