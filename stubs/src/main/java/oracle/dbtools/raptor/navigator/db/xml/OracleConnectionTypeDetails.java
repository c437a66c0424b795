/* Stand-in for the host's details of an Oracle connection type: its connection panel and filter support. */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.filter.FilterDetails;

public class OracleConnectionTypeDetails {
    public String getConnectionPanel() {
        return null;
    }

    public String getConnectionPanelLabel() {
        return null;
    }

    public FilterDetails getFilterDetails() {
        return new FilterDetails();
    }
}
