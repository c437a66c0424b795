/* Stand-in for the host's factory of navigator folder elements. */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.util.Iterator;

import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public final class DatabaseNavigatorElementFactory {
    private DatabaseNavigatorElementFactory() {
    }

    public static Element getTypeFolder(URL url, DBFolderInstance folder) {
        return new TypeFolder(url, folder, null);
    }

    /** The folder that lists the objects of one type (under a connection, a category or an object). */
    public static class TypeFolder extends Node {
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

        /** The object this folder is under, or null. */
        public ObjectNode getParentObject() {
            return m_parent;
        }

        @Override
        public String getShortLabel() {
            return m_folder.getFolder().getLabel();
        }

        @Override
        public boolean mayHaveChildren() {
            return true;
        }

        /** The objects the type's query lists (run on the connection when the folder opens). */
        @Override
        public Iterator<Element> getChildren() {
            return ObjectNode.list(this).iterator();
        }
    }
}
