/* Stand-in for the host's navigator hook: the connection types (and their details) a navigator knows. */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.HashMap;
import java.util.Map;

public class NavigatorHook {
    private static final Map<String, NavigatorHook> s_hooks = new HashMap<>();

    private final Map<String, ConnectionType> m_types = new HashMap<>();
    private final Map<String, OracleConnectionTypeDetails> m_details = new HashMap<>();

    public static synchronized NavigatorHook getHookInstance(String id) {
        return s_hooks.computeIfAbsent(id, k -> new NavigatorHook());
    }

    public synchronized ConnectionType getConnectionType(String type) {
        return m_types.get(type);
    }

    public synchronized void registerConnectionType(ConnectionType type) {
        m_types.put(type.getName(), type);
    }

    public synchronized void registerConnectionTypeDetails(String type, OracleConnectionTypeDetails details) {
        m_details.put(type, details);
    }

    public synchronized OracleConnectionTypeDetails getConnectionTypeDetails(String type) {
        return m_details.get(type);
    }
}
