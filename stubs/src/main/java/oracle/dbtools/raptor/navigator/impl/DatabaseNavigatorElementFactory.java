/* Stand-in for the host's factory of navigator folder elements. */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorDefinition;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Element;

public final class DatabaseNavigatorElementFactory {
    private DatabaseNavigatorElementFactory() {
    }

    public static Element getTypeFolder(URL url, DBFolderInstance folder) {
        return new TypeFolder(url, folder, null);
    }

    /**
     * The folder that lists the objects of one type (under a connection, a category or an object); as a viewer's node
     * its object is the folder's type under the object it is in.
     */
    public static class TypeFolder extends ViewerNode {
        private final DBFolderInstance m_folder;
        private final ObjectNode m_parent;

        TypeFolder(URL url, DBFolderInstance folder, ObjectNode parent) {
            m_folder = folder;
            m_parent = parent;
            setURL(url);
        }

        public DBFolderInstance getFolderInstance() {
            return m_folder;
        }

        @Override
        public DBObject getDBObject() {
            ObjectFactory factory = m_folder.getFactory();
            DBObject parent = m_parent == null ? null : m_parent.toDBObject();
            return new DBObject(factory.getConnectionName(), factory.getSchema(), m_folder.getType(), m_folder.getType(),
                                parent == null ? null : parent.getObjectName(), null,
                                parent == null ? null : parent.getLabel(), parent == null ? null : parent.getDictionary());
        }

        /** The object this folder is under, or null. */
        public ObjectNode getParentObject() {
            return m_parent;
        }

        @Override
        public String getShortLabel() {
            return m_folder.getFolder().getLabel();
        }

        private NavigatorDefinition.TypeDef getTypeDef() {
            return m_folder.getFactory().getDefinition().getType(m_folder.getType());
        }

        /** A folder whose type has a viewer and no query is a leaf that opens the viewer. */
        @Override
        public boolean mayHaveChildren() {
            return getViewer() == null;
        }

        /** What opening the folder shows, or null. */
        public NavigatorDefinition.ViewerDef getViewer() {
            return getTypeDef().query == null ? getTypeDef().viewer : null;
        }

        /** The binds of the folder's query and viewer: those of the object it is under. */
        public Map<String, Object> getBinds() {
            return m_parent == null ? new HashMap<>() : m_parent.getBinds();
        }

        /** The objects the type's query lists (run on the connection when the folder opens). */
        @Override
        public Iterator<Element> getChildren() {
            return ObjectNode.list(this).iterator();
        }
    }
}
