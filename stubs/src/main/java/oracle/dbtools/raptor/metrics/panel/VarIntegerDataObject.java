/* Stand-in for the host metrics framework's integer variable of a page, which its controls bind to and set. */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.Property;

public interface VarIntegerDataObject extends TemplateObject {
    Property<Number> valueProperty();

    default Property<Number> getObservable() {
        return valueProperty();
    }
}
