/*
 * Holds one connection and its names for the Manage Database editor. Setting the qualified
 * connection name also gives the node its URL, built with the DbControlUrlFileSystemHelper
 * protocol. The display name serves as the node's short label.
 */
package oracle.dbtools.raptor.dba.navigator.editors;

import java.sql.Connection;

import oracle.dbtools.raptor.dba.navigator.net.DbControlUrlFileSystemHelper;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;

/**
 * The node that the Manage Database editor opens on: one connection, named by its qualified connection name.
 */
public class DbControlNode extends Node {
    private Connection _connection;
    private String _displayName;
    private String _connName;
    private String _qualifiedConnectionName;

    public void setConnection(Connection connection) {
        _connection = connection;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public void setConnName(String connName) {
        _connName = connName;
    }

    /**
     * Each call rebuilds the URL from the new name. setConnName and setConnection leave the URL
     * unchanged.
     */
    public void setQualifiedConnectionName(String qualifiedConnectionName) {
        _qualifiedConnectionName = qualifiedConnectionName;
        setURL(URLFactory.newURL(DbControlUrlFileSystemHelper.PROTOCOL, qualifiedConnectionName));
    }

    public String getQualifiedConnectionName() {
        return _qualifiedConnectionName;
    }

    /**
     * Returns null until setDisplayName has been called.
     */
    @Override
    public String getShortLabel() {
        return _displayName;
    }
}
