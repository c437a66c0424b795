/*
 * Stand-in for the host metrics framework's row of a query data object: its column values as one poll gave them, each
 * as an observable value of the type asked for (numbers as Long or Double, Y/N, YES/NO, TRUE/FALSE or 1/0 as Boolean).
 */
package oracle.dbtools.raptor.metrics.observable;

import java.util.Map;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableObjectValue;

public class DXRow {
    private final Map<String, Object> m_values;

    public DXRow(Map<String, Object> values) {
        m_values = values;
    }

    /** The column's value, or null when the row has no such column. */
    @SuppressWarnings("unchecked")
    public <T> ObservableObjectValue<T> get(String column, Class<T> type) {
        if (!m_values.containsKey(column)) {
            return null;
        }
        Object v = m_values.get(column);
        if (v instanceof Number && type == Long.class) {
            v = ((Number) v).longValue();
        } else if (v instanceof Number && type == Double.class) {
            v = ((Number) v).doubleValue();
        } else if (v != null && type == Boolean.class && !(v instanceof Boolean)) {
            v = v instanceof Number ? ((Number) v).intValue() != 0 : v.toString().matches("(?i)Y|YES|TRUE");
        }
        return (ObservableObjectValue<T>) new ReadOnlyObjectWrapper<>(v).getReadOnlyProperty();
    }
}
