/*
 * Stand-in for the host's registry of what a connection's database offers, asked by feature name:
 *   dbms_cloud  the database has the DBMS_CLOUD package (ALL_OBJECTS)
 *   dwcs, atp   the database is an Autonomous Data Warehouse / Transaction Processing service
 *               (SYS_CONTEXT('USERENV', 'CLOUD_SERVICE') is DWCS / OLTP)
 * Any other feature, or a database that cannot be asked, is not offered.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.javatools.db.DBException;

public final class DatabaseFeatureRegistry {
    private DatabaseFeatureRegistry() {
    }

    public static boolean isFeatureEnabled(ConnectionIdentifier id, String feature) {
        String sql;
        switch (feature.toLowerCase()) {
        case "dbms_cloud":
            sql = "select 1 from all_objects where object_name = 'DBMS_CLOUD' and object_type = 'PACKAGE'";
            break;
        case "dwcs":
            sql = "select 1 from dual where sys_context('USERENV', 'CLOUD_SERVICE') = 'DWCS'";
            break;
        case "atp":
            sql = "select 1 from dual where sys_context('USERENV', 'CLOUD_SERVICE') = 'OLTP'";
            break;
        default:
            return false;
        }
        try {
            Connection conn = id instanceof DefaultConnectionIdentifier ? ((DefaultConnectionIdentifier) id).getConnection()
                            : Connections.getInstance().getConnection(id.getConnectionName());
            try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (DBException | SQLException e) {
            return false;
        }
    }
}
