/* Stand-in for the host's database version lookup. */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.common.utils.Version;

public final class RaptorVersionTracker {
    private RaptorVersionTracker() {
    }

    public static Version getDbVersion(Connection conn) {
        try {
            DatabaseMetaData md = conn.getMetaData();
            return new Version(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
        } catch (SQLException e) {
            return null;
        }
    }
}
