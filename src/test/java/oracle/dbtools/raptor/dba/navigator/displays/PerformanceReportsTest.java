/*
 * Drives the four AWR report viewers under Performance > AWR through their Swing inputs and checks
 * the text of each generated report. Each test opens a viewer with open() and fills its
 * RowSelectionPanel inputs, either by typing (type) or by picking a row from the input's popup
 * list (browse). It then calls generate(), which clicks GENERATE_REPORT and waits until
 * SAVE_TO_FILE is enabled and the pane holds the report. Buttons are found by their
 * DbaNavigator.-prefixed component names and inputs by their position in the panel list. Swing
 * state is read and changed through runOnEdt and onEdt, and the connection is made once for the
 * whole class in connect().
 */
package oracle.dbtools.raptor.dba.navigator.displays;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.dba.navigator.displays.performancereport.RowSelectionPanel;
import oracle.javatools.ui.PopupButton;

/** Performance > AWR: the AWR, ASH, AWR SQL and compare-periods report viewers on the database's AWR rows. */
class PerformanceReportsTest {
    /**
     * The id that the second input of the AWR viewer shows before anything is chosen.
     */
    private static final String DBID = "1580236147";
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /** Opens the report viewer and waits for its inputs; answers the viewer's UI. */
    private static Container open(String viewer) {
        oracle.ide.editor.Editor editor = openViewer(conn, "Performance", "AWR", viewer);
        Container ui = (Container) onEdt(editor::getGUI);
        // The wait ends as soon as one RowSelectionPanel exists, so tests can read the inputs by
        // index straight after open() returns.
        waitFor("the inputs of " + viewer, () -> !all(ui, RowSelectionPanel.class).isEmpty());
        return ui;
    }

    /** Types the value into the input, as a user does before leaving the field. */
    private static void type(RowSelectionPanel input, String value) {
        runOnEdt(() -> {
            // Only the panel's first text field is typed into. focusLost is delivered straight to
            // each of its listeners, so whatever the panel does when the field loses focus runs
            // without moving real focus.
            JTextField field = all(input, JTextField.class).get(0);
            field.setText(value);
            for (FocusListener l : field.getFocusListeners()) {
                l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
        });
    }

    /** Browses the input's list and takes its row (Ctrl+Enter); answers the row's first column. */
    private static String browse(RowSelectionPanel input, int row) {
        // The popup list opens in a window of its own, so every window is searched for a showing
        // table with more than row rows. When several tables match, the last one found wins; for
        // row 1 a table needs at least two rows.
        runOnEdt(() -> all(input, PopupButton.class).get(0).doClick());
        AtomicReference<JTable> list = new AtomicReference<>();
        waitFor("the list of " + input, () -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                for (JTable t : all(w, JTable.class)) {
                    if (t.isShowing() && t.getRowCount() > row) {
                        list.set(t);
                    }
                }
            }
            return list.get() != null;
        });
        return onEdt(() -> {
            JTable t = list.get();
            // The row is selected and then Ctrl+Enter goes to each key listener, which takes the
            // row into the input. The answer is the input's selected id after that, for example
            // "2" for row 1 of the instance list.
            t.setRowSelectionInterval(row, row);
            for (KeyListener l : t.getKeyListeners()) {
                l.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));
            }
            return input.getSelectedItemId();
        });
    }

    private static AbstractButton command(Container ui, String name) {
        // Commands carry component names of the form DbaNavigator.<command>, so GENERATE_REPORT is
        // found under the name DbaNavigator.GENERATE_REPORT.
        return (AbstractButton) find(ui, "DbaNavigator." + name);
    }

    /** Generates the report and waits for the pane to show it; answers its text. */
    private static String generate(Container ui) {
        waitFor("Generate to be enabled", () -> command(ui, "GENERATE_REPORT").isEnabled());
        runOnEdt(() -> command(ui, "GENERATE_REPORT").doClick());
        JEditorPane pane = onEdt(() -> all(ui, JEditorPane.class).get(0));
        // Both conditions must hold: SAVE_TO_FILE is enabled and the document is longer than 200
        // characters. A pane holding only a few characters therefore does not yet count as the
        // report.
        waitFor("the report", () -> command(ui, "SAVE_TO_FILE").isEnabled() && pane.getDocument().getLength() > 200);
        return onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
    }

    @Test
    void awrReportOfASnapshotRangeSavedToAFile(@TempDir File dir) throws Exception {
        Container ui = open("AWR Report Viewer");
        List<RowSelectionPanel> inputs = onEdt(() -> all(ui, RowSelectionPanel.class));
        RowSelectionPanel instance = inputs.get(0);
        RowSelectionPanel dbId = inputs.get(1);
        // Inputs 0 and 1 are the instance and the database id. Before any choice the instance
        // shows 1 and the database shows DBID.
        assertEquals("1", instance.getSelectedItemId());
        assertEquals(DBID, dbId.getSelectedItemId());
        assertEquals("2", browse(instance, 1));
        // Inputs 2 and 3 take the two ends of the range. A begin of 106 with an end of 103 leaves
        // Generate disabled, and so does 106 to 106; only 103 to 106 enables it.
        type(inputs.get(2), "106");
        type(inputs.get(3), "103");
        assertFalse(onEdt(() -> command(ui, "GENERATE_REPORT").isEnabled()));
        type(inputs.get(3), "106");
        assertFalse(onEdt(() -> command(ui, "GENERATE_REPORT").isEnabled()));
        type(inputs.get(2), "103");
        String report = generate(ui);
        assertTrue(report.contains("WORKLOAD REPOSITORY report for"), report);
        assertTrue(report.contains("orcl2"), report);
        // The report covers 103 through 106, so 104 appears even though only the ends were typed,
        // and 107, just past the end, does not.
        assertTrue(report.contains("103") && report.contains("104") && report.contains("106"), report);
        assertFalse(report.contains("107"), report);
        assertTrue(report.contains("7h35uxf5uhmm1"), report);

        runOnEdt(() -> command(ui, "TOGGLE_INPUT").doClick());
        assertTrue(onEdt(() -> all(ui, RowSelectionPanel.class).get(0).isShowing()));

        // clickLater is used instead of a click inside runOnEdt, because this thread has to answer
        // the save dialog through waitForDialog while that dialog is open.
        clickLater(command(ui, "SAVE_TO_FILE"));
        JDialog save = waitForDialog("Save Report to File");
        File file = new File(dir, "awr.html");
        // The file is set on the chooser and approveSelection closes it as if Save had been
        // pressed.
        runOnEdt(() -> {
            JFileChooser chooser = all(save, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The file may still be empty when the chooser closes, so its length is polled before it
        // is read. The saved file is HTML with the instance name in a table cell.
        waitFor("the saved report", () -> file.length() > 0);
        String saved = Files.readString(file.toPath());
        assertTrue(saved.startsWith("<html>") && saved.contains("<td>orcl2</td>"), saved);
    }

    @Test
    void awrReportOfABaselineAcrossBothInstances() {
        Container ui = open("AWR Report Viewer");
        List<RowSelectionPanel> inputs = onEdt(() -> all(ui, RowSelectionPanel.class));
        // Typing 1,2 into the instance input takes both instances at once.
        type(inputs.get(0), "1,2");
        // After By Baseline the fifth input lists baselines, and its first row is PEAK_LOAD.
        runOnEdt(() -> button(ui, "By Baseline").doClick());
        assertEquals("PEAK_LOAD", browse(inputs.get(4), 0));
        String report = generate(ui);
        assertTrue(report.contains("orcl2") && report.contains("Begin Snap"), report);
        assertTrue(report.contains("103") && report.contains("106"), report);
    }

    @Test
    void ashReportOfTheLastMinutesAndAFilteredRange() {
        Container ui = open("ASH Report Viewer");
        // With every input left at its default, the ASH report can be generated at once and
        // reports all sessions.
        String report = generate(ui);
        assertTrue(report.contains("ASH Report"), report);
        assertTrue(report.contains("Session: all"), report);

        runOnEdt(() -> command(ui, "TOGGLE_INPUT").doClick());
        // Index 4 of the first combo and Module in the second bring a filter input into view. The
        // first showing RowSelectionPanel is that Module filter, and its first row must then
        // appear in the new report.
        runOnEdt(() -> ((JComboBox<?>) all(ui, JComboBox.class).get(0)).setSelectedIndex(4));
        runOnEdt(() -> ((JComboBox<?>) all(ui, JComboBox.class).get(1)).setSelectedItem("Module"));
        RowSelectionPanel module = onEdt(() -> all(ui, RowSelectionPanel.class).stream()
                                                 .filter(p -> p.isShowing()).findFirst().get());
        String first = browse(module, 0);
        report = generate(ui);
        assertTrue(report.contains(first), report);
    }

    @Test
    void sqlReportOfAStatementFromItsList() {
        Container ui = open("AWR SQL Report Viewer");
        List<RowSelectionPanel> inputs = onEdt(() -> all(ui, RowSelectionPanel.class));
        // The last input is the SQL id. The fourth and third inputs from the end take the range
        // 104 to 108 before the statement is browsed.
        RowSelectionPanel sqlId = inputs.get(inputs.size() - 1);
        type(inputs.get(inputs.size() - 4), "104");
        type(inputs.get(inputs.size() - 3), "108");
        assertEquals("7h35uxf5uhmm1", browse(sqlId, 0));
        String report = generate(ui);
        assertTrue(report.contains("UPDATE HR.EMPLOYEES SET SALARY"), report);
        assertTrue(report.contains("Samples by Snapshot"), report);
    }

    @Test
    void comparePeriodsReport() {
        Container ui = open("AWR Compare Periods Report Viewer");
        List<RowSelectionPanel> inputs = onEdt(() -> all(ui, RowSelectionPanel.class));
        // This viewer has two sets of inputs: indexes 2 and 3 take the first range, 101 to 104,
        // and indexes 7 and 8 take the second, 108 to 112. The report must name both outer ends.
        type(inputs.get(2), "101");
        type(inputs.get(3), "104");
        type(inputs.get(7), "108");
        type(inputs.get(8), "112");
        String report = generate(ui);
        assertTrue(report.contains("COMPARE PERIOD REPORT"), report);
        assertTrue(report.contains("101") && report.contains("112"), report);
        assertTrue(report.contains("1st Samples"), report);
    }
}
