/*
 * Drives the Instance Viewer editor through its JavaFX scene and its Swing toolbar. Labels are
 * read by id on the FX thread, and zoom and pan are read back from the Scale and Translate on the
 * scene root. Drilldowns are simulated by firing a synthetic double click on a panel. The shared
 * connection and a startup time that fixes the uptime label are set once before all tests. Each
 * test waits for the asynchronously filled panels before it asserts.
 */
package oracle.dbtools.raptor.dba.navigator.metrics;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance.RedoLogPanel;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.dbinstance.StorageFilesPanel;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.editor.Editor;

/** The Instance Viewer node: its panels over the metrics engine, zoom and pan, and the drilldowns. */
class InstanceViewerTest {
    /**
     * Connection name returned by connected(), shared by every test of the class.
     */
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
        // Startup time is now minus 59 minutes minus 2 days, so the uptime label reads "Up 2 days
        // 0 hours", since 59 minutes stay under one hour.
        DBUtil.getInstance("IdeConnections#orcl_sysdba").execute("update v$instance set startup_time = dateadd(minute, -59, sysdate) - 2", null);
    }

    private static String text(Scene scene, String id) {
        // Runs on the FX thread; the id must name a Label, or the lookup or the cast fails.
        return onFx(() -> ((Label) scene.lookup("#" + id)).getText());
    }

    /** Opens the viewer and waits until its panels show the database. */
    private static Scene open() {
        Scene scene = fxScene(openViewer(conn, "Database Status", "Instance Viewer"));
        waitFor("the database name", () -> "ORCL".equals(text(scene, "dbName")));
        return scene;
    }

    private static <T> T transform(Scene scene, Class<T> type) {
        // First transform of the given type on the scene root, or null while the root has none of
        // it.
        return onFx(() -> scene.getRoot().getTransforms().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null));
    }

    private static double scale(Scene scene) {
        Scale s = transform(scene, Scale.class);
        // No Scale on the root means the viewer is at actual size, 1.
        return s == null ? 1 : s.getX();
    }

    private static double panX(Scene scene) {
        Translate t = transform(scene, Translate.class);
        // Likewise, no Translate means no pan, 0.
        return t == null ? 0 : t.getX();
    }

    /** Clicks the toolbar command once the viewer's controller has enabled it. */
    private static void command(Container ui, String label) {
        // Pressing a disabled button would do nothing, so the test waits until the controller
        // enables it.
        waitFor(label + " enabled", () -> button(ui, label).isEnabled());
        press(ui, label);
    }

    /** Double-clicks the panel (of the id, or of the class), as a user drills down. */
    private static void doubleClick(Scene scene, Object panel) {
        onFx(() -> {
            // A String is a CSS selector such as "#databasePanel". A Class picks the first node of
            // that type among those with style class labelled-panel, and get() fails if there is
            // none.
            Node n = panel instanceof String ? scene.lookup((String) panel)
                : scene.getRoot().lookupAll(".labelled-panel").stream().filter(((Class<?>) panel)::isInstance).findFirst().get();
            // Click count 2 at local and screen point (5, 5), with the primary button down, no
            // modifier keys, and marked as synthesized.
            n.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 2, false, false, false, false,
                                       true, false, false, true, false, false, null));
            return null;
        });
    }

    @Test
    void panelsShowTheDatabaseAndTheChartsMove() {
        Scene scene = open();
        assertEquals("Version 19.0.0.0.0", text(scene, "dbVersion"));
        assertEquals("Up 2 days 0 hours", text(scene, "dbUptime"));
        assertEquals("OS: Linux x86 64-bit", text(scene, "os"));
        assertEquals("8 CPUs", text(scene, "cpuCount"));
        assertEquals("6 clients", text(scene, "clientCount"));
        assertEquals("1.5 GB", text(scene, "sgaMaximum"));
        assertEquals("416.0 MB", text(scene, "sharedPool"));
        assertEquals("6", text(scene, "dedicatedServer"));
        assertEquals("#42", text(scene, "redoTitle"));
        assertEquals("2", text(scene, "logFileInactive"));
        assertTrue(text(scene, "dataPercent").matches("\\d+\\.\\d %"), text(scene, "dataPercent"));
        // The rate label needs more than one sample, so it is awaited rather than asserted; the
        // pattern accepts only a value that starts with a non-zero digit.
        waitFor("the bytes received per second", () -> text(scene, "receivedFromClient").matches("[1-9][0-9.]* kB/s"));

        @SuppressWarnings("unchecked")
        XYChart<Number, Number> sessions = onFx(() -> (XYChart<Number, Number>) scene.lookup("#sessionsChart"));
        // Three series are expected, and the first must hold at least two points before the axis
        // is read.
        waitFor("two samples of the sessions", () -> onFx(() -> sessions.getData().size() == 3
            && sessions.getData().get(0).getData().size() >= 2));
        double end = onFx(() -> ((NumberAxis) sessions.getXAxis()).getUpperBound());
        // The upper bound read above must grow, which shows that the time axis moves with new
        // samples.
        waitFor("the time axis to slide", () -> onFx(() -> ((NumberAxis) sessions.getXAxis()).getUpperBound()) > end);
        assertEquals("Active", onFx(() -> sessions.getData().get(2).getName()));
        assertEquals(2, onFx(() -> sessions.getData().get(2).getData().get(0).getYValue().intValue()));
    }

    @Test
    void zoomAndPanWithTheCommandsAndTheirKeys() {
        Editor editor = openViewer(conn, "Database Status", "Instance Viewer");
        Scene scene = fxScene(editor);
        Container ui = (Container) onEdt(editor::getGUI);
        command(ui, "Actual Size");
        command(ui, "Zoom In");
        // One Zoom In step from actual size gives a scale of 10^0.05, about 1.122.
        waitFor("the zoom in", () -> Math.abs(scale(scene) - Math.pow(10, 0.05)) < 1e-9);

        JFXPanel fx = onEdt(() -> all(ui, JFXPanel.class).get(0));
        // The Ctrl+Minus binding lives in the input map of the JFXPanel's parent; a key dispatched
        // before it is installed would do nothing.
        waitFor("the viewer's keys", () -> ((JComponent) fx.getParent())
            .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ctrl MINUS")) != null);
        runOnEdt(() -> fx.dispatchEvent(new KeyEvent(fx, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                                     InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_MINUS, KeyEvent.CHAR_UNDEFINED)));
        // One zoom-out step undoes the one zoom-in and brings the scale back to 1.
        waitFor("the zoom out by Ctrl+Minus", () -> Math.abs(scale(scene) - 1) < 1e-9);

        command(ui, "Pan Right");
        waitFor("the pan right", () -> panX(scene) > 0);
        runOnEdt(() -> fx.dispatchEvent(new KeyEvent(fx, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                                     InputEvent.ALT_DOWN_MASK, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
        // One Alt+Left pan undoes the one Pan Right and returns the translation to 0.
        waitFor("the pan left by Alt+Left", () -> Math.abs(panX(scene)) < 1e-9);

        command(ui, "Zoom to Fit");
        double width = onEdt(() -> (double) fx.getWidth());
        // Fit means scaled below 1, with the root's preferred width times the scale no wider than
        // the panel plus one pixel of slack.
        waitFor("the zoom to fit", () -> scale(scene) < 1
            && onFx(() -> scene.getRoot().prefWidth(-1) * scale(scene)) <= width + 1);
        command(ui, "Actual Size");
        waitFor("the actual size", () -> Math.abs(scale(scene) - 1) < 1e-9);
    }

    @Test
    void reportDrilldownOpensTheReport() {
        Scene scene = open();
        doubleClick(scene, "#databasePanel");
        AtomicReference<JFrame> report = new AtomicReference<>();
        // Frames are scanned again on each poll, and the report counts as ready only when its
        // first table holds exactly one row.
        waitFor("the Version Banner report", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Version Banner".equals(f.getTitle())) {
                    report.set((JFrame) f);
                }
            }
            return report.get() != null && all(report.get(), JTable.class).get(0).getRowCount() == 1;
        });
        assertEquals("Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production",
                     onEdt(() -> all(report.get(), JTable.class).get(0).getValueAt(0, 0)));
        // Disposing the report frame keeps it from showing among Frame.getFrames() afterwards.
        runOnEdt(report.get()::dispose);
    }

    @Test
    void storageAndRedoPanelsDrillToTheirNodes() {
        Scene scene = open();
        doubleClick(scene, StorageFilesPanel.class);
        // A drilldown selects the matching node in the navigator tree, which is read back through
        // selected().
        waitFor("the Datafiles node", () -> "Datafiles".equals(selected()));
        doubleClick(scene, RedoLogPanel.class);
        waitFor("the Redo Log Groups node", () -> "Redo Log Groups".equals(selected()));
    }

    private static String selected() {
        Object n = navigator().getTree().getJTree().getLastSelectedPathComponent();
        // Null when nothing is selected or the selection is not a NavigatorTreeNode; otherwise it
        // is the node's label.
        return n instanceof NavigatorTreeNode ? n.toString() : null;
    }
}
