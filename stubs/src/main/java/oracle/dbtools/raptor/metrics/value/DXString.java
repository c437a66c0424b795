/* Stand-in for the host metrics engine's text value: no text and not available until its first poll. */
package oracle.dbtools.raptor.metrics.value;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleStringProperty;

public class DXString extends SimpleStringProperty {
    private final ReadOnlyBooleanWrapper m_available = new ReadOnlyBooleanWrapper();

    public BooleanExpression isAvailable() {
        return m_available.getReadOnlyProperty();
    }

    void update(String value) {
        set(value);
        m_available.set(true);
    }
}
