/*
 * Part of the database stand-in: the state of each database's instance, which V$INSTANCE.STATUS reports (SHUTDOWN
 * while it is down). OracleConnection.shutdown(FINAL or ABORT) stops the instance and startup() starts it unmounted
 * (STARTED); ALTER DATABASE MOUNT, OPEN, CLOSE and DISMOUNT move it on, each from the state it needs. ALTER DATABASE
 * ARCHIVELOG / NOARCHIVELOG, which needs the database mounted and not open, sets V$DATABASE.LOG_MODE; ALTER DATABASE
 * FLASHBACK ON / OFF sets V$DATABASE.FLASHBACK_ON.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

final class InstanceState {
    private InstanceState() {
    }

    static void startup(Connection h2) throws SQLException {
        move(h2, "SHUTDOWN", "STARTED", "ORA-01081: cannot start already-running ORACLE - shut it down first", 1081);
    }

    /** The other modes only stop new sessions: the database is then closed and dismounted before FINAL. */
    static void shutdown(Connection h2, Object mode) throws SQLException {
        if (mode == OracleConnection.DatabaseShutdownMode.FINAL || mode == OracleConnection.DatabaseShutdownMode.ABORT) {
            set(h2, "V$INSTANCE", "STATUS", "SHUTDOWN");
        }
    }

    static void alterDatabase(Connection h2, String sql) throws SQLException {
        String s = sql.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
        if (!s.startsWith("ALTER DATABASE ")) {
            return;
        }
        String clause = s.substring("ALTER DATABASE ".length());
        if (clause.equals("MOUNT")) {
            move(h2, "STARTED", "MOUNTED", "ORA-01100: database already mounted", 1100);
        } else if (clause.startsWith("OPEN")) {
            move(h2, "MOUNTED", "OPEN", "ORA-01507: database not mounted", 1507);
        } else if (clause.startsWith("CLOSE")) {
            move(h2, "OPEN", "MOUNTED", "ORA-01109: database not open", 1109);
        } else if (clause.equals("DISMOUNT")) {
            move(h2, "MOUNTED", "STARTED", "ORA-01507: database not mounted", 1507);
        } else if (clause.equals("ARCHIVELOG") || clause.equals("NOARCHIVELOG")) {
            if (!"MOUNTED".equals(status(h2))) {
                throw new SQLException("ORA-01126: database must be mounted in this instance and not open in any instance",
                                       "72000", 1126);
            }
            set(h2, "V$DATABASE", "LOG_MODE", clause);
        } else if (clause.equals("FLASHBACK ON") || clause.equals("FLASHBACK OFF")) {
            set(h2, "V$DATABASE", "FLASHBACK_ON", clause.endsWith("ON") ? "YES" : "NO");
        }
    }

    private static String status(Connection h2) throws SQLException {
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery("SELECT STATUS FROM V$INSTANCE")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void move(Connection h2, String from, String to, String error, int code) throws SQLException {
        if (!from.equals(status(h2))) {
            throw new SQLException(error, "72000", code);
        }
        set(h2, "V$INSTANCE", "STATUS", to);
    }

    private static void set(Connection h2, String table, String column, String value) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement("UPDATE " + table + " SET " + column + " = ?")) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }
}
