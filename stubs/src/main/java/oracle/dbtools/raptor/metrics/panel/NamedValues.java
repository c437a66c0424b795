/* Stand-in for the host metrics framework's named arguments of an action. */
package oracle.dbtools.raptor.metrics.panel;

import java.util.HashMap;

public class NamedValues extends HashMap<String, Object> {
}
