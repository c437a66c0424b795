/* Stand-in for the host metrics engine's decimal value: 0 and not available until its first poll. */
package oracle.dbtools.raptor.metrics.value;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;

public class DXDouble extends SimpleDoubleProperty {
    private final ReadOnlyBooleanWrapper m_available = new ReadOnlyBooleanWrapper();

    public BooleanExpression isAvailable() {
        return m_available.getReadOnlyProperty();
    }

    void update(double value) {
        set(value);
        m_available.set(true);
    }
}
