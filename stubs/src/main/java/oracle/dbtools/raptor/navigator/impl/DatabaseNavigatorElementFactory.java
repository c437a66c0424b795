/* Stand-in for the host's factory of navigator folder elements. */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public final class DatabaseNavigatorElementFactory {
    private DatabaseNavigatorElementFactory() {
    }

    public static Element getTypeFolder(URL url, DBFolderInstance folder) {
        return new TypeFolder(url, folder);
    }

    /** The folder that lists the objects of one type. */
    public static class TypeFolder extends Node {
        private final DBFolderInstance m_folder;

        TypeFolder(URL url, DBFolderInstance folder) {
            m_folder = folder;
            setURL(url);
        }

        public DBFolderInstance getFolderInstance() {
            return m_folder;
        }

        @Override
        public String getShortLabel() {
            return m_folder.getFolder().getLabel();
        }

        @Override
        public boolean mayHaveChildren() {
            return true;
        }
    }
}
