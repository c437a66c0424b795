/* Stand-in for the host's object factory of one connection: the types, folders and categories of its navigator definition. */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorDefinition;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.images.RaptorImage;

public class ObjectFactory {
    private final ObjectFactoryRegistry m_registry;
    private final ConnectionInfo m_info;

    ObjectFactory(ObjectFactoryRegistry registry, ConnectionInfo info) {
        m_registry = registry;
        m_info = info;
    }

    /** The factory of the main (Connections) navigator for the connection, or (none here) of one that knows it. */
    public static ObjectFactory getFactory(String connName, Connection conn) {
        ObjectFactory f = ObjectFactoryRegistry.getRegistry("sqldev.nav").getFactory(connName, conn);
        return f != null ? f : ObjectFactoryRegistry.findFactory(connName, conn);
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

    /** The navigator definition of the connection's type, or null. */
    public NavigatorDefinition getDefinition() {
        return NavigatorDefinition.get(m_registry.getId(), getConnectionType());
    }

    /** The types of the definition; those with folders directly under the connection need no parent object. */
    public ObjectType[] listTypes(String filter) {
        NavigatorDefinition def = getDefinition();
        if (def == null) {
            return new ObjectType[0];
        }
        Map<String, List<DatabaseFolder>> top = new LinkedHashMap<>();
        for (NavigatorDefinition.FolderDef f : def.getFolders()) {
            top.computeIfAbsent(f.type, t -> new ArrayList<>()).add(new DatabaseFolder(f.label));
        }
        List<ObjectType> types = new ArrayList<>();
        for (Map.Entry<String, List<DatabaseFolder>> e : top.entrySet()) {
            types.add(new ObjectType(e.getKey(), false, e.getValue().toArray(new DatabaseFolder[0])));
        }
        for (NavigatorDefinition.TypeDef t : def.getTypes()) {
            if (!top.containsKey(t.name)) {
                types.add(new ObjectType(t.name, true, new DatabaseFolder[0]));
            }
        }
        return types.toArray(new ObjectType[0]);
    }

    public DatabaseObject getObjectDescriptor(String type) {
        return new DatabaseObject(type, RaptorImage.getIcon(type.toLowerCase() + ".png"), ObjectNode.class);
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
            List<CategoryInstance> list = new ArrayList<>();
            NavigatorDefinition def = getDefinition();
            if (def != null) {
                for (NavigatorDefinition.CategoryDef c : def.getCategories()) {
                    List<DBFolderInstance> folders = new ArrayList<>();
                    for (NavigatorDefinition.FolderDef f : c.folders) {
                        folders.add(createFolderInstance(f.type, new DatabaseFolder(f.label)));
                    }
                    list.add(new CategoryInstance(getObjectDescriptor(c.type), c.label, folders));
                }
            }
            return list;
        }
    }
}
