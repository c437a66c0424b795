/* Stand-in for the host's Connections-navigator connection node type. */
package oracle.dbtools.raptor.navigator.db;

public interface DatabaseConnection {
    String getQualifiedConnectionName();
}
