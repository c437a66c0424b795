/*
 * Checks that the older viewers build their screens. The JavaFX instance viewer's scene has its
 * known node ids, and the DBA graphics viewer embeds one JFXPanel that has no scene yet. The
 * DbaInstanceViewer FXML, loaded on its own, fills its labels from queries once it is given a
 * connection. The ArchiveLogs application starts on a new Stage. JavaFX state is read through onFx
 * and Swing state through onEdt.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javafx.embed.swing.JFXPanel;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.ArchiveLogs;
import oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.DbaInstanceViewer;
import oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.FxmlInfo;
import oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.FxmlInfoBuilder;
import oracle.ide.editor.Editor;

/** Older Viewers: the JavaFX instance viewer, the DBA graphics viewer and the archive logs application. */
class OlderViewersTest {
    @Test
    void javaFxInstanceViewerShowsItsScreen() {
        String conn = connected();
        Editor editor = openViewer(conn, "Older Viewers", "Instance Viewer (JavaFX)");
        assertTrue(editor instanceof InstanceViewer);
        javafx.scene.Scene scene = fxScene(editor);
        // Finding the nodes by id is enough to show that the screen was loaded; their values are
        // not checked here.
        assertNotNull(onFx(() -> scene.lookup("#TotalSessions")));
        assertNotNull(onFx(() -> scene.lookup("#DataProgressBar")));
    }

    @Test
    void dbaGraphicsViewerOpensWithoutAScene() {
        String conn = connected();
        Editor editor = openViewer(conn, "Older Viewers", "DBA Graphics Viewer");
        assertTrue(editor instanceof DbaInstanceViewer);
        Container ui = (Container) onEdt(editor::getGUI);
        assertEquals(1, all(ui, JFXPanel.class).size());
        // The viewer embeds exactly one JFXPanel, and that panel has no scene when the viewer
        // opens.
        assertNull(onEdt(() -> all(ui, JFXPanel.class).get(0).getScene()));
    }

    /** The viewer's own FXML, as its instance viewer tab loads it, polls its queries on the connection. */
    @Test
    void fxQueriesFillTheDbaInstanceViewerScreen() {
        connected();
        // The FXML is built on the FX thread with the ArchiveLogsArb bundle and the test's own
        // class loader.
        FxmlInfo info = onFx(() -> FxmlInfoBuilder.create().fxmlFile("/oracle/dbtools/raptor/dba/navigator/actions/dbagraphics/DbaInstanceViewer.fxml")
            .resourceBundle("oracle.dbtools.raptor.dba.navigator.actions.dbagraphics.ArchiveLogsArb")
            .classLoader(getClass().getClassLoader()).build());
        // The lambda returns null because onFx needs a value. Setting the connection is the step
        // that lets the labels fill.
        onFx(() -> {
            info.setConnection("IdeConnections#orcl_sysdba");
            return null;
        });
        // The SGA label is polled until the first query result arrives, and the other labels are
        // read only after that. The progress bar's 0.02 is compared within 1e-9.
        waitFor("the SGA size", () -> "1536 MB".equals(onFx(() -> ((Label) info.getFxmlUI().lookup("#SgaTotalMemory")).getText())));
        assertEquals("416 MB", onFx(() -> ((Label) info.getFxmlUI().lookup("#SharedPoolSize")).getText()));
        assertEquals("0%", onFx(() -> ((Label) info.getFxmlUI().lookup("#UndoPercentageUsed")).getText()));
        assertEquals(0.02, onFx(() -> ((ProgressBar) info.getFxmlUI().lookup("#DataProgressBar")).getProgress()), 1e-9);
        // Once the figures have been read, the connection is set back to null.
        onFx(() -> {
            info.setConnection(null);
            return null;
        });
    }

    @Test
    void archiveLogsApplicationShowsItsScreen() {
        // start() is called without connected(), because the application is started on a bare
        // Stage and is given no connection.
        start();
        Stage stage = onFx(() -> {
            Stage s = new Stage();
            new ArchiveLogs().start(s);
            return s;
        });
        assertTrue(onFx(stage::isShowing));
        assertTrue(onFx(() -> stage.getScene().getRoot()) instanceof Pane);
        // The first child of the root pane is the title label.
        assertEquals("Archive Logs", onFx(() -> ((Label) ((Pane) stage.getScene().getRoot()).getChildren().get(0)).getText()));
        onFx(() -> {
            // The stage is closed on the FX thread so that its window does not stay open after the
            // test.
            stage.close();
            return null;
        });
    }
}
