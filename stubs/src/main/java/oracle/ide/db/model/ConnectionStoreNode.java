/* Stand-in for the IDE's node of a store of connections. */
package oracle.ide.db.model;

public interface ConnectionStoreNode {
    String getStoreId();

    String getStoreName();
}
