/* Stand-in for the host's connection recognizer: says which navigator connection type a connection is. */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;

public interface ConnectionRecognizer {
    ConnectionInfo createConnectionInfo(String name, Connection conn);
}
