/* Stand-in for the host's chooser of the Oracle connections. */
package oracle.dbtools.raptor.controls;

import oracle.dbtools.raptor.utils.Connections;

public class OracleConnectionComboBox extends DBConnectionComboBox {
    @Override
    protected boolean accept(String connName) {
        return Connections.getInstance().isOracle(connName);
    }
}
