/* Stand-in for the IDE's hierarchical property store: named values, nested structures and lists. */
package oracle.javatools.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class HashStructure {
    private final Map<String, Object> m_values = new LinkedHashMap<>();

    public synchronized String getString(String key) {
        Object o = m_values.get(key);
        return o instanceof String ? (String) o : null;
    }

    public synchronized void putString(String key, String value) {
        m_values.put(key, value);
    }

    public synchronized int getInt(String key, int defaultValue) {
        Object o = m_values.get(key);
        return o instanceof Integer ? (Integer) o : defaultValue;
    }

    public synchronized void putInt(String key, int value) {
        m_values.put(key, value);
    }

    public synchronized void remove(String key) {
        m_values.remove(key);
    }

    public synchronized HashStructure getOrCreateHashStructure(String key) {
        Object o = m_values.get(key);
        if (!(o instanceof HashStructure)) {
            o = new HashStructure();
            m_values.put(key, o);
        }
        return (HashStructure) o;
    }

    public synchronized ListStructure getOrCreateListStructure(String key) {
        Object o = m_values.get(key);
        if (!(o instanceof ListStructure)) {
            o = new ListStructure();
            m_values.put(key, o);
        }
        return (ListStructure) o;
    }
}
