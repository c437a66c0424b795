/*
 * Sets the Instance Viewer preferences in the Tools menu's dialog and opens a fresh viewer. It
 * checks that the CPU chart's time axis follows the chosen duration. It then reopens the dialog to
 * see the values kept and puts the duration back to its first item.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.preference;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;

import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import org.junit.jupiter.api.Test;

import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/** Tools > Preferences > Instance Viewer: the graph duration and the engine's pool size. */
class PreferencePanelTest {
    private static JDialog preferences() {
        clickLater(onEdt(() -> (JMenuItem) find(((JMenu) find(Ide.getMainWindow().getJMenuBar(), "Tools")).getPopupMenu(),
                                                "Preferences")));
        return waitForDialog("Preferences");
    }

    @Test
    void graphDurationAndPoolSizeSetTheTimeAxis() {
        String conn = connected();
        JDialog dialog = preferences();
        runOnEdt(() -> {
            // Index 2 of the duration combo reads back below as "10 minutes"; the slider holds the
            // pool size.
            all(dialog, JComboBox.class).get(0).setSelectedIndex(2);
            all(dialog, JSlider.class).get(0).setValue(3);
        });
        press(dialog, "OK");
        waitFor("the preferences to close", () -> !dialog.isShowing());

        Editor old = openViewer(conn, "Database Status", "Instance Viewer");
        fxScene(old);
        // The first viewer is closed, so the one opened next is built after the change.
        runOnEdt(() -> EditorManager.getEditorManager().closeEditor(old));
        Scene scene = fxScene(openViewer(conn, "Database Status", "Instance Viewer"));
        @SuppressWarnings("unchecked")
        NumberAxis time = onFx(() -> (NumberAxis) ((XYChart<Number, Number>) scene.lookup("#dbCPUChart")).getXAxis());
        assertEquals(75000, onFx(time::getTickUnit));
        // 10 minutes is 600000 ms, shown in ticks of 75000 ms, which gives 8 ticks across the
        // axis.
        assertEquals(600000, onFx(() -> time.getUpperBound() - time.getLowerBound()));

        JDialog again = preferences();
        assertEquals("10 minutes", onEdt(() -> String.valueOf(all(again, JComboBox.class).get(0).getSelectedItem())));
        assertEquals(3, (int) onEdt(() -> all(again, JSlider.class).get(0).getValue()));
        // Index 0 is selected again before OK, so the longer duration does not stay in the saved
        // preferences.
        runOnEdt(() -> all(again, JComboBox.class).get(0).setSelectedIndex(0));
        press(again, "OK");
    }
}
