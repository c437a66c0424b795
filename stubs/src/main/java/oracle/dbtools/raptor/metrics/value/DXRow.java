/* Stand-in for the host metrics engine's row of a map metric: an observable value per column. */
package oracle.dbtools.raptor.metrics.value;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

public class DXRow<K> {
    private final Map<String, SimpleObjectProperty<Object>> m_columns = new HashMap<>();

    /** The column's value, as its poll gave it (whole numbers as Long, other numbers as Double). */
    @SuppressWarnings("unchecked")
    public <T> ObservableObjectValue<T> get(String column, Class<T> type) {
        return (ObservableObjectValue<T>) (Object) m_columns.computeIfAbsent(column, c -> new SimpleObjectProperty<>());
    }

    void update(Map<String, Object> row) {
        row.forEach((column, value) -> m_columns.computeIfAbsent(column, c -> new SimpleObjectProperty<>()).set(value));
    }
}
