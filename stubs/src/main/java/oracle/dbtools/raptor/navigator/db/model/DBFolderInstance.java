/* Stand-in for the host's folder of one connection: a folder definition with its type and properties. */
package oracle.dbtools.raptor.navigator.db.model;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.ObjectFactory;

public class DBFolderInstance {
    private final ObjectFactory m_factory;
    private final String m_type;
    private final DatabaseFolder m_folder;
    private final Map<String, String> m_properties = new HashMap<>();

    public DBFolderInstance(ObjectFactory factory, String type, DatabaseFolder folder) {
        m_factory = factory;
        m_type = type;
        m_folder = folder;
    }

    public ObjectFactory getFactory() {
        return m_factory;
    }

    public String getType() {
        return m_type;
    }

    public DatabaseFolder getFolder() {
        return m_folder;
    }

    public void setProperty(String key, String value) {
        m_properties.put(key, value);
    }

    public String getProperty(String key) {
        return m_properties.get(key);
    }
}
