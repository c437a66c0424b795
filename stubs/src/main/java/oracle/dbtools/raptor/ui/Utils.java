/* Stand-in for the host's UI utilities. */
package oracle.dbtools.raptor.ui;

import java.sql.Connection;

import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public final class Utils {
    private Utils() {
    }

    /** The SQL of the query id in queries.xml of the class's package (resource folder); null when it has none. */
    public static String getQuery(Class<?> owner, Connection conn, String id) {
        java.net.URL url = owner.getResource("queries.xml");
        Query q = url == null ? null : QueryXMLSupport.getQueryXMLSupport(url).getQuery(id, conn);
        return q == null ? null : q.getSql();
    }
}
