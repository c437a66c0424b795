/* Stand-in for the host metrics framework's integer variable of a page (fx:define): a value its controls bind to and set. */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

import oracle.dbtools.raptor.metrics.panel.VarIntegerDataObject;

public class IntegerVar implements VarIntegerDataObject {
    private final LongProperty m_value = new SimpleLongProperty(this, "value");

    public long getValue() {
        return m_value.get();
    }

    public void setValue(long value) {
        m_value.set(value);
    }

    @Override
    public LongProperty valueProperty() {
        return m_value;
    }
}
