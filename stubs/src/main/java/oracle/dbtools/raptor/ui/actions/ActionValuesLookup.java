/* Stand-in for the host's read access to the values of a set of action controls. */
package oracle.dbtools.raptor.ui.actions;

import java.util.List;

public interface ActionValuesLookup {
    String get(String controlId);

    String get(String controlId, String part);

    List<String> getList(String controlId, String part);
}
