/* Stand-in for the host's interface of elements shown in a connection colour. */
package oracle.dbtools.raptor.navigator;

import java.awt.Color;

public interface ColoredDisplayable {
    Color getColor();
}
