/* Stand-in for the host metrics engine's whole-number value: 0 and not available until its first poll. */
package oracle.dbtools.raptor.metrics.value;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleLongProperty;

public class DXLong extends SimpleLongProperty {
    private final ReadOnlyBooleanWrapper m_available = new ReadOnlyBooleanWrapper();

    public BooleanExpression isAvailable() {
        return m_available.getReadOnlyProperty();
    }

    void update(long value) {
        set(value);
        m_available.set(true);
    }
}
