/* Stand-in for the host metrics framework's data object of a text value, which a page's controls bind to. */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;

public interface StringDataObject extends TemplateObject {
    boolean isConnected();

    BooleanExpression connectedProperty();

    boolean isAvailable();

    BooleanExpression availableProperty();

    String getValue();

    StringExpression valueProperty();
}
