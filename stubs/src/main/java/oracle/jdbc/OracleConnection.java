/* Stand-in for the Oracle JDBC connection interface: the Oracle members the project calls. */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface OracleConnection extends Connection {
    String CONNECTION_PROPERTY_USER_NAME = "user";
    String CONNECTION_PROPERTY_PASSWORD = "password";
    String CONNECTION_PROPERTY_INTERNAL_LOGON = "internal_logon";
    String CONNECTION_PROPERTY_PRELIM_AUTH = "prelim_auth";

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
