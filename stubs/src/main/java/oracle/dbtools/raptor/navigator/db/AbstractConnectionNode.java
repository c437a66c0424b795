/* Stand-in for the host's connection node: opens and closes its connection, nodes cached by URL. */
package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;
import java.net.URL;

import oracle.javatools.util.WeakCache;

public abstract class AbstractConnectionNode extends BaseConnectionNode {
    private static final WeakCache s_cache = new WeakCache();

    private Object m_connection;

    protected static WeakCache getNodeCache() {
        return s_cache;
    }

    protected static BaseConnectionNode findConnectionNodeImpl(URL url) {
        return (BaseConnectionNode) s_cache.get(url);
    }

    @Override
    public void setURL(URL url) {
        if (getURL() != null) {
            s_cache.remove(getURL());
        }
        super.setURL(url);
        s_cache.put(url, this);
    }

    protected abstract Object openConnectionImpl() throws IOException;

    protected abstract boolean closeConnectionImpl();

    public synchronized Object getConnection() throws IOException {
        if (m_connection == null) {
            m_connection = openConnectionImpl();
        }
        return m_connection;
    }

    public synchronized boolean isConnectionOpen() {
        return m_connection != null;
    }

    public synchronized void closeConnection() {
        if (m_connection != null) {
            m_connection = null;
            closeConnectionImpl();
        }
    }

    /** Closing a connection node disconnects it. */
    @Override
    public synchronized void close() {
        closeConnection();
        super.close();
    }
}
