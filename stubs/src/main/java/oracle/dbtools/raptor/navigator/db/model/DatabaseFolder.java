/* Stand-in for the host's navigator folder definition: a label. */
package oracle.dbtools.raptor.navigator.db.model;

public class DatabaseFolder {
    private final String m_label;

    public DatabaseFolder(String label) {
        m_label = label;
    }

    public String getLabel() {
        return m_label;
    }
}
