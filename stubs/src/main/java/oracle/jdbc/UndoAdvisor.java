/*
 * Stand-in for the database's DBMS_UNDO_ADV functions (the seed names them as H2 functions), computed from the
 * V$UNDOSTAT intervals of the period: the longest query, the retention it needs, the retention the undo tablespace
 * can hold at the period's highest undo rate, and the undo size a retention needs at that rate.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public final class UndoAdvisor {
    private UndoAdvisor() {
    }

    private static double number(Connection c, String sql, Timestamp from, Timestamp to) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            if (from != null) {
                ps.setTimestamp(1, from);
                ps.setTimestamp(2, to);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getDouble(1) : 0;
            }
        }
    }

    /** The longest query of the period, in seconds. */
    public static long longestQuery(Connection c, Timestamp from, Timestamp to) throws SQLException {
        return (long) number(c, "select nvl(max(maxquerylen), 0) from v$undostat where begin_time >= ? and end_time <= ?",
                             from, to);
    }

    /** The retention (seconds) that lets the period's longest query finish. */
    public static long requiredRetention(Connection c, Timestamp from, Timestamp to) throws SQLException {
        return longestQuery(c, from, to);
    }

    /** The highest undo rate of the period, in bytes per second. */
    private static double undoRate(Connection c, Timestamp from, Timestamp to) throws SQLException {
        return number(c, "select nvl(max(undoblks * 1.0 / datediff('SECOND', begin_time, end_time)), 0) from v$undostat"
                      + " where begin_time >= ? and end_time <= ?", from, to)
               * number(c, "select value from v$parameter where name = 'db_block_size'", null, null);
    }

    /** The retention (seconds) that the undo tablespace, grown to its largest size, holds at the period's rate. */
    public static long bestPossibleRetention(Connection c, Timestamp from, Timestamp to) throws SQLException {
        double rate = undoRate(c, from, to);
        double size = number(c, "select sum(case when autoextensible = 'YES' then greatest(maxbytes, bytes) else bytes end)"
                             + " from dba_data_files where tablespace_name ="
                             + " (select upper(value) from v$parameter where name = 'undo_tablespace')", null, null);
        return rate == 0 ? 0 : (long) (size / rate);
    }

    /** The undo size (MB) that holds the retention (seconds) at the period's rate. */
    public static long requiredUndoSize(Connection c, long retention, Timestamp from, Timestamp to) throws SQLException {
        return (long) Math.ceil(retention * undoRate(c, from, to) / 1048576);
    }
}
