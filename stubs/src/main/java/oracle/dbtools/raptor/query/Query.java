/* Stand-in for the host's query definition: an id and its SQL text. */
package oracle.dbtools.raptor.query;

public class Query {
    private final String m_id;
    private final String m_sql;

    public Query(String id, String sql) {
        m_id = id;
        m_sql = sql;
    }

    public String getId() {
        return m_id;
    }

    public String getSql() {
        return m_sql;
    }
}
