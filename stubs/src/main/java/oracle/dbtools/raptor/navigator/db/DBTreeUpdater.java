/* Stand-in for the host's tree updater: reloads a connection's node in the window's tree when its objects change. */
package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

public class DBTreeUpdater implements UIUpdater {
    private final String m_factoryId;
    private final NavigatorWindow m_window;

    public DBTreeUpdater(String factoryId, NavigatorWindow window) {
        m_factoryId = factoryId;
        m_window = window;
    }

    public String getFactoryId() {
        return m_factoryId;
    }

    protected NavigatorTree getTree() {
        return m_window.getTree();
    }

    protected NavigatorTreeNode getConnectionNode(String name) {
        return null;
    }

    @Override
    public void connectionUpdated(String connectionName) {
        NavigatorTreeNode node = getConnectionNode(connectionName);
        if (node != null && node.isLoaded()) {
            getTree().refresh(node);
        }
    }
}
