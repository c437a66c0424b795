/*
 * Part of the Oracle database stand-in: the instance of each database. It is down, started (NOMOUNT), mounted or
 * open; STARTUP and SHUTDOWN calls and ALTER DATABASE MOUNT/OPEN/CLOSE/DISMOUNT change it, V$INSTANCE (STATUS,
 * LOGINS, STARTUP_TIME) reports it. As Oracle does, a down instance refuses all but preliminary SYSDBA/SYSOPER
 * connections (ORA-01034), one not open or started RESTRICTed admits only those roles, and a shutdown ends the
 * sessions: IMMEDIATE and TRANSACTIONAL at once, NORMAL once the others have disconnected (or the caller cancels),
 * FINAL and ABORT (the instance then is down; ABORT of a down one does nothing) every session left. A user with a
 * password in the seed's USER$ must give it (ORA-01017). ALTER DATABASE ARCHIVELOG / NOARCHIVELOG, which needs the
 * database mounted and not open, sets V$DATABASE.LOG_MODE; ALTER DATABASE FLASHBACK ON / OFF sets
 * V$DATABASE.FLASHBACK_ON.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection.DatabaseShutdownMode;
import oracle.jdbc.OracleConnection.DatabaseStartupMode;

public final class InstanceState {
    private static final Pattern ALTER = Pattern.compile("(?is)\\s*ALTER\\s+DATABASE\\s+"
        + "(MOUNT|OPEN|CLOSE|DISMOUNT|ARCHIVELOG|NOARCHIVELOG|FLASHBACK\\s+(?:ON|OFF))\\b.*");
    private static final Set<String> s_down = new HashSet<>();
    private static final Set<String> s_shuttingDown = new HashSet<>();
    private static final List<Logon> s_logons = new ArrayList<>();
    private static final List<Runnable> s_listeners = new CopyOnWriteArrayList<>();

    private InstanceState() {
    }

    /** One session: its database, whether it is privileged (SYSDBA, SYSOPER) or preliminary, and its H2 link. */
    static final class Logon {
        private final String m_db;
        private final boolean m_privileged;
        private final boolean m_prelim;
        private final Connection m_h2;
        private boolean m_ended;
        private boolean m_cancelled;

        private Logon(String db, boolean privileged, boolean prelim, Connection h2) {
            m_db = db;
            m_privileged = privileged;
            m_prelim = prelim;
            m_h2 = h2;
        }

        /** Before a statement: a session the instance ended, or a preliminary one, runs none. */
        void check() throws SQLException {
            synchronized (InstanceState.class) {
                if (m_ended) {
                    throw new SQLException("ORA-03113: end-of-file on communication channel", "08006", 3113);
                }
            }
            if (m_prelim) {
                throw new SQLException("ORA-01012: not logged on", "72000", 1012);
            }
        }

        private void checkPrivileged() throws SQLException {
            synchronized (InstanceState.class) {
                if (m_ended) {
                    throw new SQLException("ORA-03113: end-of-file on communication channel", "08006", 3113);
                }
            }
            if (!m_privileged) {
                throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
            }
        }

        void startup(DatabaseStartupMode mode) throws SQLException {
            checkPrivileged();
            InstanceState.startup(m_db, mode);
        }

        void shutdown(DatabaseShutdownMode mode) throws SQLException {
            checkPrivileged();
            InstanceState.shutdown(m_db, mode, this);
        }

        /** Cancels the session's NORMAL shutdown that waits for the others. */
        void cancel() {
            synchronized (InstanceState.class) {
                m_cancelled = true;
                InstanceState.class.notifyAll();
            }
        }

        void close() {
            synchronized (InstanceState.class) {
                s_logons.remove(this);
                InstanceState.class.notifyAll();
            }
        }

        /** Applies a statement that changes the instance's state; others are left to the caller. */
        void execute(String sql) throws SQLException {
            Matcher m = ALTER.matcher(sql);
            if (m.matches()) {
                alterDatabase(m_db, m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " "));
            }
        }
    }

    /** Runs the listener after a shutdown ended sessions (their connections then are closed). */
    public static void addListener(Runnable listener) {
        s_listeners.add(listener);
    }

    /** The status of the database's instance (STARTED, MOUNTED, OPEN), or null when it is down. */
    public static synchronized String status(String db) throws SQLException {
        return s_down.contains(db) ? null : column(db, "STATUS");
    }

    private static String column(String db, String column) throws SQLException {
        Connection admin = OracleDriver.database(db);
        synchronized (admin) {
            try (java.sql.Statement s = admin.createStatement();
                 ResultSet rs = s.executeQuery("select " + column + " from v$instance")) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static void update(String db, String set) throws SQLException {
        update(db, "v$instance", set);
    }

    private static void update(String db, String table, String set) throws SQLException {
        Connection admin = OracleDriver.database(db);
        synchronized (admin) {
            try (java.sql.Statement s = admin.createStatement()) {
                s.executeUpdate("update " + table + " set " + set);
            }
        }
    }

    /** Checks a logon to the database, and registers its session. */
    static synchronized Logon logon(String db, String user, Properties info, Connection h2) throws SQLException {
        Connection admin = OracleDriver.database(db);
        synchronized (admin) {
            try (PreparedStatement ps = admin.prepareStatement("select password from user$ where name = ?")) {
                ps.setString(1, user);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next() && !rs.getString(1).equals(info.getProperty("password"))) {
                        throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
                    }
                }
            }
        }
        String role = info.getProperty("internal_logon", "").toUpperCase(Locale.ROOT);
        boolean privileged = role.equals("SYSDBA") || role.equals("SYSOPER");
        boolean prelim = Boolean.parseBoolean(info.getProperty("prelim_auth"));
        if (prelim && !privileged) {
            throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
        }
        if (!prelim) {
            if (s_down.contains(db)) {
                throw new SQLException("ORA-01034: ORACLE not available", "08006", 1034);
            }
            if (s_shuttingDown.contains(db)) {
                throw new SQLException("ORA-01090: shutdown in progress - connection is not permitted", "08006", 1090);
            }
            if (!privileged && !"OPEN".equals(column(db, "STATUS"))) {
                throw new SQLException("ORA-01033: ORACLE initialization or shutdown in progress", "08006", 1033);
            }
            if (!privileged && "RESTRICTED".equals(column(db, "LOGINS"))) {
                throw new SQLException("ORA-01035: ORACLE only available to users with RESTRICTED SESSION privilege",
                                       "08006", 1035);
            }
        }
        Logon logon = new Logon(db, privileged, prelim, h2);
        s_logons.add(logon);
        return logon;
    }

    /** STARTUP (NOMOUNT): the instance starts; FORCE aborts a running one first, RESTRICT admits only DBAs. */
    public static synchronized void startup(String db, DatabaseStartupMode mode) throws SQLException {
        if (!s_down.contains(db)) {
            if (mode != DatabaseStartupMode.FORCE) {
                throw new SQLException("ORA-01081: cannot start already-running ORACLE - shut it down first", "72000",
                                       1081);
            }
            shutdown(db, DatabaseShutdownMode.ABORT);
        }
        update(db, "status = 'STARTED', startup_time = sysdate, logins = '"
                   + (mode == DatabaseStartupMode.RESTRICT ? "RESTRICTED" : "ALLOWED") + "'");
        s_down.remove(db);
    }

    /**
     * SHUTDOWN in the mode: NORMAL waits for the sessions to end, IMMEDIATE and TRANSACTIONAL end them; the database
     * then is closed and dismounted, and FINAL takes the instance down. ABORT takes it down at once.
     */
    public static void shutdown(String db, DatabaseShutdownMode mode) throws SQLException {
        shutdown(db, mode, null);
    }

    /** SHUTDOWN called by a session of the database, which NORMAL does not wait for and the others leave open. */
    private static synchronized void shutdown(String db, DatabaseShutdownMode mode, Logon caller) throws SQLException {
        if (s_down.contains(db)) {
            if (mode == DatabaseShutdownMode.ABORT) {
                return;
            }
            throw new SQLException("ORA-01034: ORACLE not available", "08006", 1034);
        }
        switch (mode) {
        case ABORT:
        case FINAL:
            s_down.add(db);
            s_shuttingDown.remove(db);
            end(db, null);
            break;
        case CONNECT:
            s_shuttingDown.add(db);
            while (!others(db, caller).isEmpty()) {
                if (caller != null && caller.m_cancelled) {
                    caller.m_cancelled = false;
                    s_shuttingDown.remove(db);
                    throw new SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013);
                }
                try {
                    InstanceState.class.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new SQLException("ORA-01013: user requested cancel of current operation", "72000", 1013);
                }
            }
            break;
        default:
            s_shuttingDown.add(db);
            end(db, caller);
            break;
        }
    }

    private static List<Logon> others(String db, Logon self) {
        List<Logon> list = new ArrayList<>();
        for (Logon l : s_logons) {
            if (l != self && !l.m_prelim && l.m_db.equals(db)) {
                list.add(l);
            }
        }
        return list;
    }

    /** Ends the sessions of the database but the one kept, and tells the listeners. */
    private static void end(String db, Logon kept) {
        List<Logon> ended = new ArrayList<>();
        for (Logon l : new ArrayList<>(s_logons)) {
            if (l != kept && l.m_db.equals(db)) {
                l.m_ended = true;
                s_logons.remove(l);
                ended.add(l);
            }
        }
        for (Logon l : ended) {
            try {
                l.m_h2.close();
            } catch (SQLException e) {
                // already closed
            }
        }
        if (!ended.isEmpty()) {
            for (Runnable r : s_listeners) {
                r.run();
            }
        }
    }

    /**
     * ALTER DATABASE MOUNT, OPEN, CLOSE, DISMOUNT, ARCHIVELOG, NOARCHIVELOG, FLASHBACK ON or FLASHBACK OFF, in the
     * states where Oracle allows it.
     */
    public static synchronized void alterDatabase(String db, String operation) throws SQLException {
        String status = status(db);
        String next;
        switch (operation) {
        case "ARCHIVELOG":
        case "NOARCHIVELOG":
            if (!"MOUNTED".equals(status)) {
                throw new SQLException("ORA-01126: database must be mounted in this instance and not open in any "
                                       + "instance", "72000", 1126);
            }
            update(db, "v$database", "log_mode = '" + operation + "'");
            return;
        case "FLASHBACK ON":
        case "FLASHBACK OFF":
            update(db, "v$database", "flashback_on = '" + (operation.endsWith("ON") ? "YES" : "NO") + "'");
            return;
        case "MOUNT":
            if (!"STARTED".equals(status)) {
                throw new SQLException("ORA-01100: database already mounted", "72000", 1100);
            }
            next = "MOUNTED";
            break;
        case "OPEN":
            if ("OPEN".equals(status)) {
                throw new SQLException("ORA-01531: a database already open by the instance", "72000", 1531);
            }
            if (!"MOUNTED".equals(status)) {
                throw new SQLException("ORA-01507: database not mounted", "72000", 1507);
            }
            next = "OPEN";
            break;
        case "CLOSE":
            if (!"OPEN".equals(status)) {
                throw new SQLException("ORA-01109: database not open", "72000", 1109);
            }
            next = "MOUNTED";
            break;
        default:
            if ("OPEN".equals(status)) {
                throw new SQLException("ORA-01106: database must be closed before dismounting", "72000", 1106);
            }
            if (!"MOUNTED".equals(status)) {
                throw new SQLException("ORA-01507: database not mounted", "72000", 1507);
            }
            next = "STARTED";
            break;
        }
        update(db, "status = '" + next + "'");
    }
}
