/*
 * On a primary-button double click, builds a DBADrillLink from the stored connection name, owner,
 * object type and optional object name, and performs the drill on the Swing event thread. The
 * four-argument install leaves objectName null; the five-argument one sets it. onClick claims the
 * double click so NodeMonitor consumes it, while single clicks stay unclaimed.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dba.navigator.Drill.DBADrillLink;

public class XMLViewerDrilldownMixin extends NodeMonitorMixin {
    // -- private fields ---------------------------------------------------------------------------------------------

    private final String connectionName;
    private final String userName;
    private final String objectType;
    private final String objectName;

    // -- static public methods --------------------------------------------------------------------------------------

    public static void install(Node node, String connectionName, String userName, String objectType) {
        new XMLViewerDrilldownMixin(connectionName, userName, objectType, null).installMixin(node);
    }

    public static void install(Node node, String connectionName, String userName, String objectType, String objectName) {
        new XMLViewerDrilldownMixin(connectionName, userName, objectType, objectName).installMixin(node);
    }

    // -- protected constructor --------------------------------------------------------------------------------------

    protected XMLViewerDrilldownMixin(String connectionName, String userName, String objectType, String objectName) {
        this.connectionName = connectionName;
        this.userName = userName;
        this.objectType = objectType;
        this.objectName = objectName;
    }

    // -- methods ----------------------------------------------------------------------------------------------------

    @Override
    protected boolean onClick(Node node, MouseEvent event) {
        boolean result = false;
        // A click count above one also accepts triple and later clicks, and each of them starts a
        // new drill.
        if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() > 1) {
            openViewer();
            result = true;
        }
        return result;
    }

    private void openViewer() {
        // This runs after the FX event handler returns. The fields read here are final, so the
        // link always gets the values given at install.
        SwingUtilities.invokeLater(
            () -> {
                DBADrillLink link = new DBADrillLink();
                link.setName(objectName);
                link.setType(objectType);
                link.setOwner(userName);
                link.setConnName(connectionName);
                link.performDrill();
            });
    }
}
