/* Stand-in for the host's owner of a list of connections. */
package oracle.dbtools.raptor.navigator.db;

public interface ConnectionFolderOwner {
    boolean addConnection(String connName);

    boolean removeConnection(String connName);
}
