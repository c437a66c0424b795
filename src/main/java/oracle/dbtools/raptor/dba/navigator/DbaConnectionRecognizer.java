/*
 * Recognises connections whose JDBC product name is exactly Oracle and describes them for the DBA
 * navigator. The product is labelled "Oracle DBA", with the database version and the metadata user
 * name as owner.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.ConnectionRecognizer;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;

public class DbaConnectionRecognizer implements ConnectionRecognizer {

    public DbaConnectionRecognizer( ) {
    }

    /**
     * Returns null for any other product name, and also when reading metadata throws SQLException.
     */
    public ConnectionInfo createConnectionInfo(String name, Connection conn) {
        ConnectionInfo info = null;
        try {
            DatabaseMetaData meta = conn.getMetaData();
            String prodName = meta.getDatabaseProductName();
            if ("Oracle".equals(prodName)) {
                prodName = prodName + " DBA";
                Version v = RaptorVersionTracker.getDbVersion(conn);
                String owner = meta.getUserName();
                info = new ConnectionInfo(name, conn, v, prodName, null, owner);
            }
        }
        catch( SQLException ex ) {
        }
        return info;
    }
}
