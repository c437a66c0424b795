package oracle.dbtools.raptor.dba.navigator.metrics;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructureAdapter;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

/**
 * This class is to contain utility functions for DBA metrics services.
 *
 */
public class DbaMetricsUtil {

    /**
     * Get the controlling DBA Connection Name.
     *
     * @param group The portlet group name, eg, "dba".
     * @param portlet The portlet instance id, eg, "instances".
     * @return The root/controlling connection name, or null if not set.
     */
    public static String getAssociatedConnectionName(String group, String portlet) {
        // The stored value is the internal connection name. This returns its display name, or null
        // when no association exists.
        String key = getConnectionNameKey(group, portlet);
        String connectionName = getPropertyStore().get(key);
        return connectionName != null ? Connections.getDisplayName(connectionName) : null;
    }

    /**
     * Add an associated connection name listener to the specified object.
     *
     * @param group The portlet group name, eg, "dba".
     * @param portlet The portlet instance id, eg, "instances".
     * @param listener The Consumer&lt;String&gt; listener to be attached.
     */
    public static void addAssociatedConnectionNameListener(String group, String portlet, Consumer<String> listener) {
        final String key = getConnectionNameKey(group, portlet);
        // Keeps one set per portlet key. Adding the same Consumer twice leaves a single entry.
        Set<Consumer<String>> set = listenerMap.get(key);
        if (set == null) {
            set = new HashSet<>();
            listenerMap.put(key, set);
        }
        set.add(listener);
    }

    /**
     * Remove an associated connection name listener for the specified object.
     *
     * @param group The portlet group name, eg, "dba".
     * @param portlet The portlet instance id, eg, "instances".
     * @param listener The Consumer&lt;String&gt; listener to be detached.
     */
    public static void removeAssociatedConnectionNameListener(String group, String portlet, Consumer<String> listener) {
        final String key = getConnectionNameKey(group, portlet);
        Set<Consumer<String>> set = listenerMap.get(key);
        if (set != null) {
            set.remove(listener);
            // Drops the empty set so the map holds no keys without listeners.
            if (set.isEmpty())
                listenerMap.remove(key);
        }
    }

    /**
     * Invoke work on the associated connection.  If the associated connection doesn't exist, then
     * the selection dialog will be displayed.  Work will be performed only if an associated
     * connection name is returned.
     * <p>
     * Note tbd worker thread.
     *
     * @param group The portlet group name, eg, "dba".
     * @param portlet The portlet instance id, eg, "instances".
     */
    public static void callAssociatedConnectionNameAction(String group, String portlet, Consumer<String> listener) {

        // See if we already have an association.
        final String key = getConnectionNameKey(group, portlet);
        final PropertyStoreImpl store = getPropertyStore();
        String connectionName = store.get(key);
        // When an association exists, the work runs at once on the calling thread and the
        // registered listeners are not notified.
        if (connectionName != null) {
            listener.accept(connectionName);
        }

        // Otherwise, post request to select.
        else {
            // Otherwise the prompt runs later on the Swing event thread, so this method returns
            // before any work happens.
            SwingUtilities.invokeLater(() -> {
                String connName;
                // this will need to be worker thread potentially so separate action from constructor
                if ((connName = ConnectionSelectorUI.getConnection(DbaMetricsArb.getString(DbaMetricsArb.INSTANCE_VIEWER_CONNECTION), DbaMetricsArb.getString(DbaMetricsArb.SELECT_CONNECTION), null, true, false)) != null) {
                    // got a connection
                    store.set(key, connName);
                    // The association is persisted before the work runs. The work receives the
                    // internal name.
                    listener.accept(connName);
                }
                // notify listeners...
                final Set<Consumer<String>> set = listenerMap.get(key);
                // Listeners run even when the dialog was cancelled, receiving null. Otherwise they
                // receive the display name, not the internal name.
                if (set != null) {
                    final String displayName = connName != null ? Connections.getDisplayName(connName) : null;
                    for (Consumer<String> listener1 : set)
                        listener1.accept(displayName);
                }
            });
        }
    }

    /**
     * Prompt the user for a connection name and, if the user provides one, update the connection name association.
     *
     * @param group The portlet group name, eg, "dba".
     * @param portlet The portlet instance id, eg, "instances".
     */
    public static void editConnectionNameAssociation(String group, String portlet) {

        final String key = getConnectionNameKey(group, portlet);
        final PropertyStoreImpl store = getPropertyStore();
        SwingUtilities.invokeLater(() -> {
            // The current association, if any, is preselected in the dialog.
            final String connName = ConnectionSelectorUI.getConnection(DbaMetricsArb.getString(DbaMetricsArb.INSTANCE_VIEWER_CONNECTION), DbaMetricsArb.getString(DbaMetricsArb.SELECT_CONNECTION), store.get(key), true, false);
            // On cancel, the stored association is unchanged and no listener is called.
            if (connName != null) {
                // got a connection
                store.set(key, connName);
                // notify listeners...
                final Set<Consumer<String>> set = listenerMap.get(key);
                if (set != null) {
                    final String displayName = Connections.getDisplayName(connName);
                    for (Consumer<String> listener : set)
                        listener.accept(displayName);
                }
            }
        });
    }

    /**
     * Remove any connection name association for the specified portlet.
     *
     * @param group The portlet group name, eg, "dba".
     * @param portlet The portlet instance id, eg, "instances".
     */
    public static void removeConnectionNameAssociation(String group, String portlet) {

        final String key = getConnectionNameKey(group, portlet);
        final PropertyStoreImpl store = getPropertyStore();
        SwingUtilities.invokeLater(() -> {
            // Listeners receive null to mean the portlet no longer has an association.
            store.remove(key);
            final Set<Consumer<String>> set = listenerMap.get(key);
            if (set != null)
                for (Consumer<String> listener : set)
                    listener.accept(null);
        });
    }

    /**
     * Perform a database shutdown.
     *
     * @param connectionName the connection name
     * @throws SQLException on error
     */
    public static void dbShut(String connectionName) throws SQLException {
        try (OracleConnection conn = getShutStartConnection(connectionName, false)) {

            // Order matters: an IMMEDIATE shutdown first, then close and dismount through SQL,
            // then FINAL to stop the instance. If any step throws, the connection is still closed
            // but the keep-alive request below is skipped.
            conn.shutdown(OracleConnection.DatabaseShutdownMode.IMMEDIATE);

            try (Statement stmt = conn.createStatement()) {
                stmt.executeUpdate("ALTER DATABASE CLOSE NORMAL");
                stmt.executeUpdate("ALTER DATABASE DISMOUNT");
            }

            conn.shutdown(OracleConnection.DatabaseShutdownMode.FINAL);
        }
        // Re-evaluate when source's connections are reconnected.
        DXService.requestSourceKeepAlive(DXIds.newId("sql", connectionName, "DbSql"), null);
    }

    /**
     * Perform a database start up.
     *
     * @param connectionName the connection name
     * @throws SQLException on error
     */
    public static void dbStart(String connectionName) throws SQLException {
        // Startup needs a prelim_auth connection. It is closed before a second, normal connection
        // mounts and opens the database.
        try (OracleConnection conn = getShutStartConnection(connectionName, true)) {
            conn.startup(OracleConnection.DatabaseStartupMode.NO_RESTRICTION);
        }

        try (OracleConnection conn = getShutStartConnection(connectionName, false)) {
            try (Statement stmt = conn.createStatement()) {
                stmt.executeUpdate("ALTER DATABASE MOUNT");
                stmt.executeUpdate("ALTER DATABASE OPEN");
            }
        }
        // Re-evaluate when source's connections are reconnected.
        DXService.requestSourceKeepAlive(DXIds.newId("sql", connectionName, "DbSql"), null);
    }

    /**
     * Get a connection with internal logon and prelim_auth (optionally) set.
     * Connection is physically connecting to the specified database.
     *
     * @param connectionName connection name to use for startup
     * @param prelim prelim_auth flag indicating startup()
     * @throws SQLException if a database access error occurs
     */
    private static OracleConnection getShutStartConnection(String connectionName, boolean prelim) throws SQLException {
        final Properties connInfo = Connections.getInstance().getConnectionInfo(connectionName);
        // An unknown connection name raises IllegalArgumentException, not SQLException.
        if (connInfo == null)
            throw new IllegalArgumentException("connectionName");

        final Properties props = new Properties();

        //TODO: support proxies ???
        props.setProperty("user", connInfo.getProperty("user"));
        // Properties.setProperty throws NullPointerException if the connection info lacks user,
        // password or role.
        props.setProperty("password", connInfo.getProperty("password"));

        // The connection's stored role is used as the internal logon mode for shutdown and
        // startup.
        props.setProperty("internal_logon", connInfo.getProperty("role"));
        if (prelim)
            props.setProperty("prelim_auth", "true");

        final OracleDataSource ods = new OracleDataSource();
        ods.setConnectionProperties(props);
        // Connects with the connection's customUrl property, not a URL built from host and port.
        ods.setURL(connInfo.getProperty("customUrl"));
        return (OracleConnection) ods.getConnection();
    }

    // Utility function.
    private static String getConnectionNameKey(String group, String portlet) {
        // For example, group "dba" and portlet "instances" give "dba.instances#connectionName".
        return group + "." + portlet + "#connectionName";
    }

    /**
     * Keeps associations in the IDE preferences, under a node named after this package.
     */
    private static class PropertyStoreImpl extends HashStructureAdapter {
        PropertyStoreImpl() {
            super(findOrCreate(Preferences.getPreferences(), DbaMetricsUtil.class.getPackage().getName()));
        }

        String get(String name) {
            return _hash.getString(name);
        }

        void set(String name, String value) {
            _hash.putString(name, value);
        }

        void remove(String name) {
            _hash.remove(name);
        }
    }

    private static PropertyStoreImpl getPropertyStore() {
        if (thePropertyStore == null)
            thePropertyStore = new PropertyStoreImpl();
        return thePropertyStore;
    }
    private static PropertyStoreImpl thePropertyStore = new PropertyStoreImpl();

    /**
     * Maps each association key to the listeners for that portlet. A key is removed once its set
     * becomes empty.
     */
    private static final Map<String, Set<Consumer<String>>> listenerMap = new HashMap<>();

}
