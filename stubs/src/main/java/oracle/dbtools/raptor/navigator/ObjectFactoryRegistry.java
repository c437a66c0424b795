/*
 * Stand-in for the host's registry of object factories: one registry per navigator. Its recognizers say
 * which connection type a connection is; the factory for a connection serves that type's navigator definition.
 */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObjectFactoryRegistry {
    private static final Map<String, ObjectFactoryRegistry> s_registries = new HashMap<>();

    private final String m_id;
    private final List<ConnectionRecognizer> m_recognizers = new CopyOnWriteArrayList<>();
    private final Map<String, ObjectFactory> m_factories = new HashMap<>();

    private ObjectFactoryRegistry(String id) {
        m_id = id;
    }

    public static synchronized ObjectFactoryRegistry getRegistry(String id) {
        return s_registries.computeIfAbsent(id, ObjectFactoryRegistry::new);
    }

    public String getId() {
        return m_id;
    }

    public void registerRecognizer(ConnectionRecognizer recognizer) {
        m_recognizers.add(recognizer);
    }

    /** The factory for the connection of the first registry whose recognizers know it, or null. */
    static ObjectFactory findFactory(String connName, Connection conn) {
        List<ObjectFactoryRegistry> registries;
        synchronized (ObjectFactoryRegistry.class) {
            registries = new java.util.ArrayList<>(s_registries.values());
        }
        for (ObjectFactoryRegistry r : registries) {
            ObjectFactory f = r.getFactory(connName, conn);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The factory for the connection, or null when no recognizer knows it. */
    public synchronized ObjectFactory getFactory(String connName, Connection conn) {
        ObjectFactory factory = m_factories.get(connName);
        if (factory != null && factory.getConnection() == conn) {
            return factory;
        }
        for (ConnectionRecognizer r : m_recognizers) {
            ConnectionInfo info = r.createConnectionInfo(connName, conn);
            if (info != null) {
                factory = new ObjectFactory(this, info);
                m_factories.put(connName, factory);
                return factory;
            }
        }
        return null;
    }
}
