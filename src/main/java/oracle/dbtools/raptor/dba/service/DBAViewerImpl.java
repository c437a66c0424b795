package oracle.dbtools.raptor.dba.service;

import java.sql.Connection;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dba.navigator.Drill.DBADrillLink;
import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsUtil;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.dbtools.raptor.service.impl.AbstractService;

public class DBAViewerImpl extends AbstractService implements DBAViewer {
    public DBAViewerImpl() {
        super();
    }

    /**
     * Show user objects viewer with given object name and type.
     *
     * @param connName   the connection name
     * @param objectName the database object name
     * @param objectType the database object type
     */
    public void show(final String connName, final String objectName, final String objectType) {
        // runTask supplies the open connection, and the viewer is then built on the Swing event
        // thread.
        runTask(connName, (conn) -> SwingUtilities.invokeLater(() -> showViewer(conn, connName, objectName, objectType)));
    }

    /**
     * Show user objects viewer with given object name and type in context of associated connection.
     *
     * @param associatedConnName  the associated connection name
     * @param associatedConnType  the associated connection type
     * @param objectName          the database object name
     * @param objectType          the database object type
     */
    public void show(final String associatedConnName, final String associatedConnType, final String objectName, final String objectType) {
        // The associated connection is first resolved to a connection name. Unlike the overload
        // above, showViewer is not passed through invokeLater here.
        DbaMetricsUtil.callAssociatedConnectionNameAction(associatedConnName, associatedConnType, (connName) -> runTask(connName, (conn) -> showViewer(conn, connName, objectName, objectType)));
    }

    /**
     * The drill owner is always the connection's login user, never a caller-supplied schema.
     */
    private void showViewer(Connection conn, String connName, String objectName, String objectType) {
        String owner = DbaUtil.getUserName(conn);
        DBADrillLink dbaDrillLink = new DBADrillLink();
        dbaDrillLink.setName(objectName);
        dbaDrillLink.setType(objectType);
        dbaDrillLink.setOwner(owner);
        dbaDrillLink.setConnName(connName);
        dbaDrillLink.performDrill();
    }
}
