/* Stand-in for the host's report definition: its id, its path in the reports tree and its query. */
package oracle.dbtools.raptor.controls.display;

public class DisplayModel {
    private final String m_id;
    private final String m_path;
    private final String m_sql;

    public DisplayModel(String id, String path, String sql) {
        m_id = id;
        m_path = path;
        m_sql = sql;
    }

    public String getID() {
        return m_id;
    }

    public String getPath() {
        return m_path;
    }

    public String getSql() {
        return m_sql;
    }
}
