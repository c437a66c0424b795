/*
 * Represents one named database connection as a closeable, navigable node in the DBA navigator
 * tree. Its identity is a URL from which the qualified connection name is read back. Opening,
 * closing, labels, colour and icon all go through the shared Connections registry using that name.
 * A single static disconnect listener, created when the first node is constructed, closes the
 * matching cached node and announces the closure whenever the registry reports a disconnect.
 * findOrCreateConnectionNode consults the inherited node cache and hands out a node only for
 * connections whose stored type is Oracle.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.navigator.ColoredDisplayable;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.dba.navigator.net.DBAURLFormatHelper;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.ide.db.model.DatabaseNode;
import oracle.ide.model.Attributes;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;
import oracle.javatools.util.WeakCache;

public final class DbaConnection extends AbstractConnectionNode implements
        DatabaseNode, ColoredDisplayable {

    /**
     * Shared by all instances; initListener creates it and adds it to Connections at most once.
     */
    private static ConnectionDisconnectListener s_listener;

    /**
     * Icon from the last loadIcon call, reused by getIcon while the connection type still equals
     * m_type.
     */
    private Icon m_icon;
    /** stored raptor connection type for cache */
    private String m_type;
    private Project m_proj;

    /**
     * Synchronized so that concurrent first constructions cannot register two listeners. On a
     * disconnect the qualified name is turned into a URL under FACTORY_ID to look up the cached
     * node; if a node is found, it is closed and observers receive an object-closed message.
     */
    private static synchronized void initListener() {
        if (s_listener == null) {
            s_listener = new ConnectionDisconnectListener() {
                public void connectionDisconnected(ConnectionDetails cd) {
                    String name = cd.getQualifiedConnectionName();
                    URL url = DBAURLFormatHelper.getURL(
                            DbaNavigatorAddin.FACTORY_ID, name);
                    DbaConnection node = DbaConnection
                            .findConnectionNode(url);
                    if (node != null) {
                        node.closeConnection();
                        UpdateMessage.fireObjectClosed(node);
                    }
                }

                // Raises no veto, so this navigator never blocks a disconnect.
                public void checkDisconnect(ConnectionDetails cd)
                        throws DisconnectVetoException {
                }
            };
            Connections.getInstance().addConnectionDisconnectListener(s_listener);
        }
    }

    /**
     * This constructor exists so that developers can create this object and set
     * the URL themselves.
     */
    public DbaConnection() {
        // The disconnect listener must exist before any node can be opened.
        initListener();
        Attributes attrs = getAttributes();
        // Clearing first leaves exactly CLOSEABLE and NAVIGABLE set, whatever the superclass had
        // set.
        attrs.clear();
        attrs.set(ElementAttributes.CLOSEABLE | ElementAttributes.NAVIGABLE);
    }

    public DbaConnection(String connectionName) {
        this();
        // Encodes the connection name into the node URL, which getQualifiedConnectionName later
        // decodes.
        setURL(DBAURLFormatHelper.getURL("sqldev.nav",connectionName));
    }

    public static DbaConnection findConnectionNode(URL url) {
        return (DbaConnection) findConnectionNodeImpl(url);
    }

    /**
     * Returns null unless the connection info has RaptorConnectionType Oracle. If nothing is
     * cached, a fresh node is built for the URL. A cached DbaConnection is reused, but is evicted
     * (and null returned) when its connection is no longer Oracle. A cached node of another class
     * is left in place and null returned.
     */
    public static DbaConnection findOrCreateConnectionNode(URL url) {
        DbaConnection copy = null;
        String connName = DBAURLFormatHelper.getConnectionName(url);
        Properties details = Connections.getInstance().getConnectionInfo(
                connName);

        // A connection name with no stored info counts as not Oracle.
        boolean isDbaConnection = details != null
                && "Oracle".equals(details
                        .getProperty("RaptorConnectionType"));
        WeakCache cache = getNodeCache();

        BaseConnectionNode node = (BaseConnectionNode) cache.get(url);
        if (node == null) {
            if (isDbaConnection) {
                copy = new DbaConnection();
                copy.setURL(url);
            }
        } else {
            if (node instanceof DbaConnection) {
                if (isDbaConnection) {
                    copy = (DbaConnection) node;
                } else {
                    // Cached version is not an oracle connection
                    cache.remove(url);
                }
            } // else not a oracle connection - we don't care
        }
        return copy;
    }

    protected boolean closeConnectionImpl() {
        return Connections.getInstance().closeConnection(
                getQualifiedConnectionName());
    }

    /**
     * A null connection is reported as a cancellation, and DBException or any RuntimeException is
     * rethrown wrapped as the cause of a WrappedException.
     */
    @Override
    protected Connection openConnectionImpl() throws IOException {
        Connection result = null;
        try {
            result = Connections.getInstance().getConnection(
                    getQualifiedConnectionName());
            if (result == null) {
                throw new WrappedException(new ConnectionCanceledException());
            }
            return result;
        } catch (DBException e) {
            throw new WrappedException(e);
        } catch (RuntimeException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Every other name-based method derives from this decoded URL name.
     */
    public String getQualifiedConnectionName() {
        return DBAURLFormatHelper.getConnectionName(getURL());
    }

    public String getConnectionName() {
        return Connections.getConnectionName(getQualifiedConnectionName());
    }

    public String getStoreName() {
        return Connections.getStoreName(getQualifiedConnectionName());
    }

    @Override
    public String getShortLabel() {
        return getConnectionName();
    }

    /**
     * {@inheritDoc}
     */
    public Icon getIcon() {
        // Returns null, not the default icon, when the registry has no info for this connection.
        Properties connDetails = Connections.getInstance().getConnectionInfo(
                getQualifiedConnectionName());
        if (connDetails == null) {
            return null;
        }
        String connType = connDetails
                .getProperty("RaptorConnectionType");
        // Reloads when no type or icon is cached or the stored type differs. For example, a
        // connection changed to another type gets that type's icon on the next call.
        if (m_type == null || !m_type.equals(connType) || m_icon == null) {
            m_icon = loadIcon(getQualifiedConnectionName());
            m_type = connDetails
                    .getProperty("RaptorConnectionType");

        }
        return m_icon;
    }

    /**
     * Resolves the type through the sqldev.nav navigator hook. It falls back to db.png when the
     * info, the type property, the registered type or its icon is missing.
     */
    public static Icon loadIcon(String conn) {
        Icon icon = null;
        Properties connDetails = Connections.getInstance().getConnectionInfo(
                conn);
        if (connDetails != null) {
            String connType = connDetails
                    .getProperty("RaptorConnectionType");
            if (connType != null) {
                ConnectionType cType = NavigatorHook
                        .getHookInstance("sqldev.nav").getConnectionType(connType);
                if (cType != null) {
                    icon = cType.getIcon();
                }
            }
        }
        if (icon == null) {
            icon = RaptorImage.getIcon("db.png");
        }
        return icon;
    }

    public String getToolTipText() {
        return getShortLabel();
    }

    public String getLongLabel() {
        return Connections.getDisplayName(getQualifiedConnectionName());
    }

    /**
     * Builds the product name plus major.minor version; for example, major 19 and minor 3 give the
     * product name followed by " 19.3". Any exception, including a null connection, yields null.
     */
    public String getMetaData(final String property) {
        try {
            Connection conn = null;
            conn = Connections.getInstance().getConnection(
                    getQualifiedConnectionName());

            DatabaseMetaData meta = conn.getMetaData();
            String name = meta.getDatabaseProductName() + " "
                    + meta.getDatabaseMajorVersion();
            name += "." + meta.getDatabaseMinorVersion();
            return name;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Color getColor() {
        return Connections.getInstance().getConnectionColor(
                getQualifiedConnectionName());
    }
}
