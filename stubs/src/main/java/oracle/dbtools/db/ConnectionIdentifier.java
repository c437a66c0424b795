/* Stand-in for the host's identification of a connection (its name) for picking queries. */
package oracle.dbtools.db;

public interface ConnectionIdentifier {
    String getConnectionName();
}
