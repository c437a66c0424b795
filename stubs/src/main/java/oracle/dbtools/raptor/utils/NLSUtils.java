/* Stand-in for the host's NLS helpers: the database's and the session's time zones, asked once per connection. */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import oracle.dbtools.db.DBUtil;

public final class NLSUtils {
    private static final Map<Connection, TimeZone> s_dbZones = new WeakHashMap<>();
    private static final Map<Connection, TimeZone> s_sessionZones = new WeakHashMap<>();

    private NLSUtils() {
    }

    /** DBTIMEZONE of the database; the local zone when the database does not answer. */
    public static TimeZone getDatabaseTimeZone(Connection conn) {
        return zone(s_dbZones, conn, "SELECT DBTIMEZONE FROM DUAL");
    }

    /** SESSIONTIMEZONE of the connection's session; the local zone when the database does not answer. */
    public static TimeZone getSessionTimeZone(Connection conn) {
        return zone(s_sessionZones, conn, "SELECT SESSIONTIMEZONE FROM DUAL");
    }

    private static TimeZone zone(Map<Connection, TimeZone> cache, Connection conn, String sql) {
        if (conn == null) {
            return TimeZone.getDefault();
        }
        synchronized (cache) {
            TimeZone zone = cache.get(conn);
            if (zone == null) {
                zone = parse(DBUtil.getInstance(conn).executeReturnOneCol(sql));
                cache.put(conn, zone);
            }
            return zone;
        }
    }

    /** An offset such as +02:00 or a region name such as Europe/Paris. */
    private static TimeZone parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return TimeZone.getDefault();
        }
        text = text.trim();
        if (text.startsWith("+") || text.startsWith("-")) {
            return TimeZone.getTimeZone("GMT" + text);
        }
        TimeZone zone = TimeZone.getTimeZone(text);
        return zone.getID().equals(text) ? zone : TimeZone.getDefault();
    }
}
