/* Stand-in for the IDE's cache whose values may be garbage collected. */
package oracle.javatools.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache {
    private final Map<Object, WeakReference<Object>> m_map = new HashMap<>();

    public synchronized Object get(Object key) {
        WeakReference<Object> ref = m_map.get(key);
        return ref == null ? null : ref.get();
    }

    public synchronized void put(Object key, Object value) {
        m_map.put(key, new WeakReference<>(value));
    }

    public synchronized Object remove(Object key) {
        WeakReference<Object> ref = m_map.remove(key);
        return ref == null ? null : ref.get();
    }
}
