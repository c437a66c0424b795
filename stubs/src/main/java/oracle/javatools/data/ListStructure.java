/* Stand-in for the IDE's list property: an ordered list guarded by its iterator lock. */
package oracle.javatools.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListStructure {
    private final List<Object> m_items = new ArrayList<>();

    public Object iteratorLock() {
        return m_items;
    }

    public Iterator<Object> iterator() {
        return m_items.iterator();
    }

    public boolean add(Object item) {
        synchronized (m_items) {
            return m_items.add(item);
        }
    }

    public boolean remove(Object item) {
        synchronized (m_items) {
            return m_items.remove(item);
        }
    }

    public int size() {
        synchronized (m_items) {
            return m_items.size();
        }
    }
}
