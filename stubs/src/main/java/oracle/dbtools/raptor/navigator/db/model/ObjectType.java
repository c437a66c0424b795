/* Stand-in for the host's navigator object type: a type name and the folders that list its objects. */
package oracle.dbtools.raptor.navigator.db.model;

public class ObjectType {
    private final String m_type;
    private final boolean m_requiresParent;
    private final DatabaseFolder[] m_folders;

    public ObjectType(String type, boolean requiresParent, DatabaseFolder[] folders) {
        m_type = type;
        m_requiresParent = requiresParent;
        m_folders = folders;
    }

    public String getType() {
        return m_type;
    }

    public boolean requiresParentObject() {
        return m_requiresParent;
    }

    public DatabaseFolder[] getFolders() {
        return m_folders;
    }
}
