/* Stand-in for the host's navigator category of one connection: a labelled group of folders. */
package oracle.dbtools.raptor.navigator.db.model;

import java.util.List;

public class CategoryInstance {
    private final DatabaseObject m_descriptor;
    private final String m_label;
    private final List<DBFolderInstance> m_folders;

    public CategoryInstance(DatabaseObject descriptor, String label, List<DBFolderInstance> folders) {
        m_descriptor = descriptor;
        m_label = label;
        m_folders = folders;
    }

    public DatabaseObject getDescriptor() {
        return m_descriptor;
    }

    public String getLabel() {
        return m_label;
    }

    public List<DBFolderInstance> getFolders() {
        return m_folders;
    }
}
