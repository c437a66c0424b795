/*
 * Stand-in for the host's connection manager. It holds the named connection definitions read from
 * connections.properties (or the file that the system property "connections.file" names), in the form
 * <name>.<property>=<value>, opens one shared JDBC connection per name on demand and closes it again.
 * Qualified names are "<store>#<name>"; every definition belongs to the store "IdeConnections". A definition with
 * no password asks for it on connecting (ConnectionInfoPanel), and the password that connects is kept for the run.
 * A shared connection that the database ended (told by the database stand-in) is closed, as the IDE does when it
 * finds one broken.
 */
package oracle.dbtools.raptor.utils;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.jdeveloper.db.ConnectionException;

public class Connections {
    public static final String STORE = "IdeConnections";
    private static final String SEPARATOR = "#";
    private static Connections s_instance;

    private final Map<String, Properties> m_definitions = new LinkedHashMap<>();
    private final Map<String, Connection> m_open = new HashMap<>();
    private final Map<String, Properties> m_privates = new HashMap<>();
    private final Map<String, String> m_passwords = new HashMap<>();
    private final Map<Connection, ReentrantLock> m_locks = new HashMap<>();
    private final List<ConnectionListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionDisconnectListener> m_disconnectListeners = new CopyOnWriteArrayList<>();

    public static synchronized Connections getInstance() {
        if (s_instance == null) {
            s_instance = new Connections();
            s_instance.load();
            oracle.jdbc.InstanceState.addListener(() -> javax.swing.SwingUtilities.invokeLater(s_instance::closeEnded));
        }
        return s_instance;
    }

    private void load() {
        Properties all = new Properties();
        String file = System.getProperty("connections.file");
        try (InputStream in = file != null ? new FileInputStream(file)
                                           : Connections.class.getResourceAsStream("/connections.properties")) {
            if (in != null) {
                all.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read connection definitions", e);
        }
        List<String> keys = new ArrayList<>(all.stringPropertyNames());
        java.util.Collections.sort(keys);
        for (String key : keys) {
            int dot = key.indexOf('.');
            if (dot > 0) {
                String name = qualify(key.substring(0, dot));
                m_definitions.computeIfAbsent(name, k -> new Properties()).setProperty(key.substring(dot + 1),
                                                                                        all.getProperty(key));
            }
        }
    }

    private static String qualify(String name) {
        return name.contains(SEPARATOR) ? name : STORE + SEPARATOR + name;
    }

    public static String getStoreName(String qualifiedName) {
        int i = qualifiedName == null ? -1 : qualifiedName.indexOf(SEPARATOR);
        return i < 0 ? null : qualifiedName.substring(0, i);
    }

    public static String getConnectionName(String qualifiedName) {
        int i = qualifiedName == null ? -1 : qualifiedName.indexOf(SEPARATOR);
        return i < 0 ? qualifiedName : qualifiedName.substring(i + 1);
    }

    public static String getDisplayName(String qualifiedName) {
        return getConnectionName(qualifiedName);
    }

    public static boolean isPrivateConnection(String qualifiedName) {
        return !STORE.equals(getStoreName(qualifiedName));
    }

    /** The key of a connection within a store. */
    public static final class ConnectionKey {
        private final String m_qualifiedName;

        private ConnectionKey(String store, String name) {
            m_qualifiedName = store + SEPARATOR + name;
        }

        public static ConnectionKey createConnectionKey(String store, String name) {
            return new ConnectionKey(store, name);
        }

        public String getQualifiedName() {
            return m_qualifiedName;
        }
    }

    /** The qualified names of all defined connections. */
    public synchronized String[] getConnNames() {
        return m_definitions.keySet().toArray(new String[0]);
    }

    /** The qualified names of the defined connections that the filter accepts. */
    public String[] getConnNames(Predicate<String> filter) {
        return java.util.Arrays.stream(getConnNames()).filter(filter).toArray(String[]::new);
    }

    /** A copy of the connection's definition, or null when no such connection is defined. */
    public synchronized Properties getConnectionInfo(String name) {
        Properties p = name == null ? null : m_definitions.getOrDefault(qualify(name), m_privates.get(qualify(name)));
        if (p == null) {
            return null;
        }
        Properties copy = new Properties();
        copy.putAll(p);
        return copy;
    }

    public boolean isOracle(String name) {
        Properties p = getConnectionInfo(name);
        return p != null && "Oracle".equals(p.getProperty("RaptorConnectionType"));
    }

    public boolean isTimesTen(String name) {
        Properties p = getConnectionInfo(name);
        return p != null && "TimesTen".equals(p.getProperty("RaptorConnectionType"));
    }

    public Color getConnectionColor(String name) {
        return null;
    }

    /** Opens a new JDBC connection from the definition. */
    private Connection connect(String name) throws DBException {
        Properties def = getConnectionInfo(name);
        if (def == null) {
            throw new DBException("Unknown connection: " + name);
        }
        Properties props = new Properties();
        props.setProperty("user", def.getProperty("user", ""));
        String password;
        synchronized (this) {
            password = def.getProperty("password", m_passwords.get(name));
        }
        if (password == null) {
            password = prompt(props);
        }
        props.setProperty("password", password);
        if (def.getProperty("role") != null) {
            props.setProperty("internal_logon", def.getProperty("role"));
        }
        try {
            Connection c = DriverManager.getConnection(def.getProperty("customUrl"), props);
            synchronized (this) {
                m_passwords.put(name, password);
            }
            return c;
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /** Asks the user for the password (on the event thread). */
    private static String prompt(Properties props) throws DBException {
        java.util.concurrent.atomic.AtomicReference<Exception> cancelled =
            new java.util.concurrent.atomic.AtomicReference<>();
        Runnable ask = () -> {
            try {
                oracle.dbtools.raptor.dialogs.conn.ConnectionInfoPanel.promptForConnection(props);
            } catch (ConnectionCanceledException e) {
                cancelled.set(e);
            }
        };
        try {
            if (javax.swing.SwingUtilities.isEventDispatchThread()) {
                ask.run();
            } else {
                javax.swing.SwingUtilities.invokeAndWait(ask);
            }
        } catch (Exception e) {
            throw new DBException(e);
        }
        if (cancelled.get() != null) {
            throw new DBException(cancelled.get());
        }
        return props.getProperty("password");
    }

    /** The shared connection of the name, opened if need be. */
    public Connection getConnection(String name) throws DBException {
        String q = qualify(name);
        synchronized (this) {
            if (m_open.containsKey(q)) {
                return m_open.get(q);
            }
        }
        Connection c = connect(q);
        Connection other;
        synchronized (this) {
            other = m_open.putIfAbsent(q, c);
        }
        if (other == null) {
            return c;
        }
        try {
            c.close();
        } catch (SQLException e) {
            // not needed: another thread connected first
        }
        return other;
    }

    /** The shared connection of the name; opened only when connect is true. */
    public Connection getConnection(String name, boolean connect) throws DBException {
        if (connect) {
            return getConnection(name);
        }
        synchronized (this) {
            return m_open.get(qualify(name));
        }
    }

    /** A connection of the name's definition that no one else shares. */
    public Connection getUniqueConnection(String name) throws ConnectionException {
        try {
            return connect(qualify(name));
        } catch (DBException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * A new connection of the name's definition, in a store of private connections, that opens its own session:
     * returns its qualified name.
     */
    public synchronized String createPrivateConnection(String name) throws ConnectionException {
        Properties p = m_definitions.get(qualify(name));
        if (p == null) {
            throw new ConnectionException(new DBException("Unknown connection: " + name));
        }
        String q = "Private" + SEPARATOR + getConnectionName(name) + "_" + (m_privates.size() + 1);
        m_privates.put(q, p);
        return q;
    }

    /** A new connection of the name's definition, for work apart from the shared one; the caller closes it. */
    public Connection cloneConnection(String name) throws DBException {
        return connect(qualify(name));
    }

    /** The qualified name of the shared connection, or null when it is none of them. */
    public synchronized String getConnectionName(Connection conn) {
        for (Map.Entry<String, Connection> e : m_open.entrySet()) {
            if (e.getValue() == conn) {
                return e.getKey();
            }
        }
        return null;
    }

    public synchronized boolean isConnectionOpen(String name) {
        return m_open.containsKey(qualify(name));
    }

    public boolean closeConnection(String name) {
        String q = qualify(name);
        Connection c;
        synchronized (this) {
            c = m_open.remove(q);
        }
        if (c == null) {
            return false;
        }
        try {
            c.close();
        } catch (SQLException e) {
            ExceptionHandler.handleException(e, null, -1);
        }
        ConnectionDetails cd = new ConnectionDetails(q);
        for (ConnectionDisconnectListener l : m_disconnectListeners) {
            l.connectionDisconnected(cd);
        }
        return true;
    }

    /** Closes the shared connections that the database ended. */
    private void closeEnded() {
        List<String> ended = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Connection> e : m_open.entrySet()) {
                try {
                    if (e.getValue().isClosed()) {
                        ended.add(e.getKey());
                    }
                } catch (SQLException x) {
                    ended.add(e.getKey());
                }
            }
        }
        ended.forEach(this::closeConnection);
    }

    public Database getDatabase(String name) throws DBException {
        return new Database(name, getConnection(name));
    }

    public Database getDatabase(String name, boolean connect) throws DBException {
        Connection c = getConnection(name, connect);
        return c == null ? null : new Database(name, c);
    }

    private synchronized ReentrantLock lockOf(Connection conn) {
        return m_locks.computeIfAbsent(conn, k -> new ReentrantLock());
    }

    /** Takes the connection for the calling thread; always succeeds. */
    public boolean lock(Connection conn) {
        lockOf(conn).lock();
        return true;
    }

    /** Takes the connection for the calling thread, waiting or not as the host may; always succeeds. */
    public boolean lock(Connection conn, boolean wait) {
        return lock(conn);
    }

    public void unlock(Connection conn) {
        ReentrantLock l = lockOf(conn);
        if (l.isHeldByCurrentThread()) {
            l.unlock();
        }
    }

    /** Takes the named connection for the calling thread, connecting first; false when it cannot connect. */
    public boolean lock(String name) {
        try {
            return lock(getConnection(name));
        } catch (DBException e) {
            return false;
        }
    }

    public void unlock(String name) {
        Connection c;
        synchronized (this) {
            c = m_open.get(qualify(name));
        }
        if (c != null) {
            unlock(c);
        }
    }

    public void addConnectionListener(ConnectionListener l) {
        m_listeners.add(l);
    }

    public void removeConnectionListener(ConnectionListener l) {
        m_listeners.remove(l);
    }

    public void addConnectionDisconnectListener(ConnectionDisconnectListener l) {
        m_disconnectListeners.add(l);
    }
}
