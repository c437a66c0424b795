/* Stand-in for the host's navigator updater: told when the objects of a connection changed. */
package oracle.dbtools.raptor.navigator.db;

public interface UIUpdater {
    void connectionUpdated(String connectionName);
}
