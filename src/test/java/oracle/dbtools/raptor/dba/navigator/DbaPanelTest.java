/*
 * Drives the running IDE through the fixture's helpers: Swing work goes onto the event thread
 * through runOnEdt or onEdt, and asynchronous results are awaited with waitFor. Each test starts
 * from a panel with no connections, since both test connections are removed and the tree root must
 * have no children first. The connection names carry the IdeConnections# store prefix, and the
 * tree shows them without it.
 */
package oracle.dbtools.raptor.dba.navigator;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.docking.DockStation;

/** The jobs of the DBA panel: show it, add, open, refresh and remove connections. */
class DbaPanelTest {
    private static final String SYSDBA = "IdeConnections#orcl_sysdba";
    private static final String SYSTEM = "IdeConnections#orcl_system";

    @BeforeEach
    void clean() {
        start();
        runOnEdt(() -> {
            Databases.getInstance().removeConnection(SYSDBA);
            Databases.getInstance().removeConnection(SYSTEM);
        });
        waitFor("an empty panel", () -> childLabels(navigator().getTree().getRoot()).isEmpty());
    }

    @Test
    void viewMenuShowsThePanelWithItsRoot() {
        // The panel is undocked first, so that the menu click is what docks it again.
        runOnEdt(() -> DockStation.getDockStation().undock(navigator()));
        JMenuItem item = onEdt(() -> {
            JMenu view = Ide.getMainWindow().getJMenuBar().getMenu(1);
            for (int i = 0; i < view.getItemCount(); i++) {
                // The item is found by component name in the menu bar's second menu; if none
                // matches, null is returned and doClick fails the test.
                if ("DbaNavigator.SHOW_NAVIGATOR".equals(view.getItem(i).getName())) {
                    return view.getItem(i);
                }
            }
            return null;
        });
        runOnEdt(item::doClick);
        assertTrue(onEdt(() -> DockStation.getDockStation().isDocked(navigator())));
        assertEquals("Databases", onEdt(() -> navigator().getTree().getRoot().toString()));
        assertEquals("DBA", navigator().getTabName());
    }

    private void addThroughMenu(String connection) {
        select(node());
        // The click is not waited on, so the test can go on to find the chooser dialog that it
        // opens.
        clickLater(menuItem("Add Connection..."));
        JDialog chooser = waitForDialog("Select Connection");
        runOnEdt(() -> ((JComboBox<?>) find(chooser, "connections")).setSelectedItem(connection));
        press(chooser, "OK");
    }

    @Test
    void addConnectionFromTheRootMenu() {
        addThroughMenu("orcl_sysdba");
        assertNotNull(node("orcl_sysdba"));
    }

    @Test
    void cancellingTheChooserAddsNothing() {
        select(node());
        clickLater(menuItem("Add Connection..."));
        JDialog chooser = waitForDialog("Select Connection");
        press(chooser, "Cancel");
        // The test waits for the dialog to close before checking, so that Cancel has had its
        // effect.
        waitFor("the chooser to close", () -> !chooser.isShowing());
        assertTrue(childLabels(node()).isEmpty());
    }

    @Test
    void onlyOracleConnectionsOfTheIdeStoreAreAdded() {
        // addConnection refuses a connection of another kind and a name from another store; it
        // accepts SYSDBA once and refuses it the second time, so the root ends with exactly one
        // child.
        assertFalse(onEdt(() -> Databases.getInstance().addConnection("IdeConnections#mysql_app")));
        assertFalse(onEdt(() -> Databases.getInstance().addConnection("Private#orcl_sysdba")));
        assertTrue(onEdt(() -> Databases.getInstance().addConnection(SYSDBA)));
        assertFalse(onEdt(() -> Databases.getInstance().addConnection(SYSDBA)));
        waitFor("one connection", () -> childLabels(node()).equals(java.util.List.of("orcl_sysdba")));
    }

    @Test
    void removeSelectedConnections() {
        onEdt(() -> Databases.getInstance().addConnection(SYSDBA));
        onEdt(() -> Databases.getInstance().addConnection(SYSTEM));
        // Both nodes are selected together, so a single Remove must take out both connections.
        select(node("orcl_sysdba"), node("orcl_system"));
        runOnEdt(() -> menuItem("Remove Connection").doClick());
        waitFor("the panel to be empty", () -> childLabels(node()).isEmpty());
    }

    @Test
    void openingAConnectionRecognizesItAsOracleDba() throws Exception {
        onEdt(() -> Databases.getInstance().addConnection(SYSDBA));
        NavigatorTreeNode conn = node("orcl_sysdba");
        runOnEdt(() -> navigator().getTree().expand(conn, false));
        // An empty child list counts as loaded here, so the wait ends once the connection is open
        // and the LOADING placeholder is gone.
        waitFor("the connection to open", () -> Connections.getInstance().isConnectionOpen(SYSDBA)
                && !NavigatorTree.LOADING.equals(childLabels(conn).isEmpty() ? "" : childLabels(conn).get(0)));
        Connection c = Connections.getInstance().getConnection(SYSDBA);
        ObjectFactory factory = ObjectFactoryRegistry.getRegistry("sqldev.dbanav").getFactory(SYSDBA, c);
        assertEquals("Oracle DBA", factory.getConnectionType());
        // The factory registered for the DBA navigator reports Oracle DBA, with SYS as the schema
        // of the sysdba connection.
        assertEquals("SYS", factory.getSchema());
    }

    @Test
    void refreshReloadsTheSelectedConnection() {
        onEdt(() -> Databases.getInstance().addConnection(SYSDBA));
        NavigatorTreeNode conn = node("orcl_sysdba");
        runOnEdt(() -> navigator().getTree().expand(conn, false));
        waitFor("the connection to load", () -> conn.isLoaded() && !childLabels(conn).contains(NavigatorTree.LOADING));
        select(conn);
        // The click and the read run in one event-thread task, so the children must already be
        // replaced by the LOADING placeholder when Refresh returns.
        assertEquals(java.util.List.of(NavigatorTree.LOADING), onEdt(() -> {
            menuItem("Refresh").doClick();
            return childLabels(conn);
        }));
        waitFor("the reload to end", () -> !childLabels(conn).contains(NavigatorTree.LOADING));
    }
}
