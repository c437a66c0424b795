/* Stand-in for the host's navigator category of one connection. */
package oracle.dbtools.raptor.navigator.db.model;

public class CategoryInstance {
    private final DatabaseObject m_descriptor;

    public CategoryInstance(DatabaseObject descriptor) {
        m_descriptor = descriptor;
    }

    public DatabaseObject getDescriptor() {
        return m_descriptor;
    }
}
