/* Stand-in for the IDE's node of a database connection. */
package oracle.ide.db.model;

public interface DatabaseNode {
    String getConnectionName();
}
