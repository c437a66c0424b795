/* Stand-in for the host metrics engine's map metric: its rows by key; each poll adds, updates and removes rows. */
package oracle.dbtools.raptor.metrics.value;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleMapProperty;
import javafx.collections.FXCollections;

public class DXMap<K> extends SimpleMapProperty<K, DXRow<K>> {
    public DXMap() {
        super(FXCollections.observableHashMap());
    }

    @SuppressWarnings("unchecked")
    void update(List<Map<String, Object>> rows) {
        Set<K> keys = new HashSet<>();
        for (Map<String, Object> row : rows) {
            K key = (K) row.values().iterator().next();
            keys.add(key);
            DXRow<K> r = get().get(key);
            if (r == null) {
                r = new DXRow<>();
                r.update(row);
                put(key, r);
            } else {
                r.update(row);
            }
        }
        get().keySet().retainAll(keys);
    }
}
