/* Stand-in for the Oracle JDBC connection interface: the Oracle members the project calls. */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface OracleConnection extends Connection {
    enum DatabaseStartupMode {
        FORCE, RESTRICT, NO_RESTRICTION
    }

    enum DatabaseShutdownMode {
        CONNECT, TRANSACTIONAL, TRANSACTIONAL_LOCAL, IMMEDIATE, ABORT, FINAL
    }

    void startup(DatabaseStartupMode mode) throws SQLException;

    void shutdown(DatabaseShutdownMode mode) throws SQLException;

    void cancel() throws SQLException;

    Properties getProperties();

    String getCurrentSchema() throws SQLException;
}
