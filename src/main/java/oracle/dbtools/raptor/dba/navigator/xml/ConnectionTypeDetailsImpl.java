/*
 * Connection-type details for this navigator that give no connection panel or label and a filter
 * description with schema filters turned off.
 */
package oracle.dbtools.raptor.dba.navigator.xml;

import oracle.dbtools.raptor.navigator.db.xml.OracleConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.filter.FilterDetails;

public class ConnectionTypeDetailsImpl   extends OracleConnectionTypeDetails {

    /**
     * A single shared instance is returned on every call.
     */
    private static final FilterDetails DETAILS = new FilterDetails() {

        @Override public boolean isSupportsSchemaFilters() {
            return false;
        }
    };

  @Override
    public String getConnectionPanel() {
        return null;
    }

  @Override
    public String getConnectionPanelLabel() {
        return null;
    }

    @Override
    public FilterDetails getFilterDetails() {
        return DETAILS;
    }
}
