/* Stand-in for the host metrics framework's number editor: a text field that takes a whole number. */
package oracle.dbtools.raptor.metrics.control;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class NumberEditor extends TextField {
    public NumberEditor() {
        setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches("\\d*") ? change : null));
    }

    /** The number typed, 0 when none is. */
    public double getValue() {
        return getText().isEmpty() ? 0 : Double.parseDouble(getText());
    }
}
