/* Stand-in for the host's description of the filters a connection type supports. */
package oracle.dbtools.raptor.navigator.filter;

public class FilterDetails {
    public boolean isSupportsSchemaFilters() {
        return true;
    }
}
