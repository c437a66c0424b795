/*
 * Tests the AWR and ADDM actions under a connection's Performance folder. Each test builds a node
 * path with path(), opens the action's dialog, sets controls by id and checks the text returned by
 * apply or by script. Control values are read on the Swing event thread through onEdt. Snapshot,
 * baseline and template nodes carry DBID after a slash, and the expected DBMS_WORKLOAD_REPOSITORY
 * calls repeat it. Snapshot combos must be waited on with waitForSnapshots before their items are
 * read or set. One test adds a second connection to check that the settings dialog is refused in a
 * pluggable database.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.dba.navigator.Databases;

/** Performance > Snapshots, Baselines, Baseline Templates and ADDM: the AWR and ADDM dialogs. */
class PerformanceActionsTest {
    /**
     * Appears after the "/" in node labels and as the last argument of the drop calls the tests
     * expect.
     */
    private static final String DBID = "1580236147";
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /**
     * Puts the connection, "Performance" and the folder in front of any further nodes. For
     * example, path("Snapshots", "105/" + DBID) gives a four-element array.
     */
    private static String[] path(String folder, String... more) {
        String[] p = new String[3 + more.length];
        p[0] = conn;
        p[1] = "Performance";
        p[2] = folder;
        System.arraycopy(more, 0, p, 3, more.length);
        return p;
    }

    /** Waits until the combo with the id lists the snapshots its query loads in the background. */
    private static void waitForSnapshots(JDialog d, String id) {
        // Ends once the combo holds exactly twelve items, the count of snapshots the fixture's
        // list yields.
        waitFor("the snapshots of " + id, () -> items(d, id).size() == 12);
    }

    @Test
    void createAndDeleteSnapshot() {
        // The newest snapshot, 112, is listed first.
        assertEquals("112/" + DBID, listed(path("Snapshots")).get(0));
        assertTrue(apply(openAction("Create Snapshot...", "Create Snapshot", path("Snapshots")))
                   .contains("DBMS_WORKLOAD_REPOSITORY.CREATE_SNAPSHOT();"));
        // Deleting one snapshot drops a range whose start and end are both 105.
        assertTrue(apply(openAction("Delete Snapshot...", "Delete Snapshot", path("Snapshots", "105/" + DBID)))
                   .contains("DBMS_WORKLOAD_REPOSITORY.DROP_SNAPSHOT_RANGE(105, 105, " + DBID + ");"));
    }

    @Test
    void createEditAndDropBaseline() {
        JDialog d = openAction("Create Baseline...", "Create Baseline", path("Baselines"));
        // Both combos are waited on before any item is picked, since picking by index needs the
        // full list.
        waitForSnapshots(d, "StartSnapshot");
        waitForSnapshots(d, "EndSnapshot");
        set(d, "BaselineName", "MONTH_END");
        set(d, "StartSnapshot", items(d, "StartSnapshot").get(2));
        set(d, "EndSnapshot", items(d, "EndSnapshot").get(5));
        // Item 2 begins with snapshot 103 and, as the script shows, item 5 is 106. Each label
        // reads as the snapshot id, " @ ", then more text.
        assertTrue(items(d, "StartSnapshot").get(2).startsWith("103 @ "));
        assertTrue(apply(d).contains("DBMS_WORKLOAD_REPOSITORY.CREATE_BASELINE(START_SNAP_ID => '103', END_SNAP_ID => '106', "
                                     + "BASELINE_NAME => 'MONTH_END');"));

        JDialog rename = openAction("Edit Baseline...", "Edit Baseline", path("Baselines", "PEAK_LOAD/" + DBID));
        // A plain baseline's edit dialog only renames, so it has no WindowSize control.
        assertNull(find(rename, "WindowSize"));
        set(rename, "BaselineName", "PEAK_LOAD_2026");
        assertTrue(apply(rename).contains("DBMS_WORKLOAD_REPOSITORY.RENAME_BASELINE(OLD_BASELINE_NAME => 'PEAK_LOAD', "
                                          + "NEW_BASELINE_NAME => 'PEAK_LOAD_2026');"));

        JDialog window = openAction("Edit Baseline...", "Edit Baseline", path("Baselines", "SYSTEM_MOVING_WINDOW/" + DBID));
        // The moving-window baseline's name is read only. With nothing changed the script stays
        // empty; only the window size can be altered.
        assertFalse(onEdt(() -> ((javax.swing.text.JTextComponent) find(window, "BaselineName")).isEditable()));
        assertEquals("", script(window));
        set(window, "WindowSize", "14");
        assertTrue(apply(window).contains("DBMS_WORKLOAD_REPOSITORY.MODIFY_BASELINE_WINDOW_SIZE(WINDOW_SIZE => '14');"));

        JDialog drop = openAction("Drop Baseline...", "Drop Baseline", path("Baselines", "PEAK_LOAD/" + DBID));
        set(drop, "Purge", "true");
        assertTrue(apply(drop).contains("DBMS_WORKLOAD_REPOSITORY.DROP_BASELINE('PEAK_LOAD', TRUE, " + DBID + ");"));
    }

    @Test
    void createSingleAndRepeatingTemplatesAndDropOne() {
        JDialog single = openAction("Create Baseline Template...", "Create Baseline Template", path("Baseline Templates"));
        set(single, "TemplateName", "BLACK_FRIDAY");
        set(single, "StartTime", "2026-11-27 00:00:00");
        set(single, "EndTime", "2026-11-28 00:00:00");
        set(single, "Repeating", "false");
        // With Repeating off, the DayOfWeek control is disabled.
        assertFalse(onEdt(() -> find(single, "DayOfWeek").isEnabled()));
        String script = apply(single);
        assertTrue(script.contains("start_time => TO_DATE('2026-11-27 00:00:00', 'YYYY-MM-DD HH24-MI:SS'),"));
        assertTrue(script.contains("baseline_name => 'BLACK_FRIDAY',"));
        // The expiration was not set by the test and comes out as 8.
        assertTrue(script.contains("expiration => 8);"));

        // Repeating is left untouched here, and the script takes the repeating form with day, hour
        // and duration.
        JDialog repeating = openAction("Create Baseline Template...", "Create Baseline Template", path("Baseline Templates"));
        set(repeating, "TemplateName", "FRIDAY_NIGHTS");
        set(repeating, "DayOfWeek", "Friday");
        set(repeating, "HourInDay", "22");
        set(repeating, "Duration", "4");
        set(repeating, "Expiration", "0");
        script = apply(repeating);
        assertTrue(script.contains("day_of_week => 'FRIDAY',"));
        assertTrue(script.contains("hour_in_day => 22,"));
        assertTrue(script.contains("duration => 4,"));
        assertTrue(script.contains("baseline_name_prefix => 'FRIDAY_NIGHTS',"));
        // An expiration of 0 is written as NULL.
        assertTrue(script.contains("expiration => NULL);"));

        // The fixture holds these two templates before the drop.
        assertEquals(List.of("MONDAY_MORNINGS/" + DBID, "YEAR_END/" + DBID), listed(path("Baseline Templates")));
        assertTrue(apply(openAction("Drop Baseline Template...", "Drop Baseline Template",
                                    path("Baseline Templates", "YEAR_END/" + DBID)))
                   .contains("DBMS_WORKLOAD_REPOSITORY.DROP_BASELINE_TEMPLATE('YEAR_END', " + DBID + ");"));
    }

    @Test
    void editAwrSettings() {
        JDialog d = openAction("Edit AWR Settings...", "Edit AWR Settings", path("Snapshots"));
        // The initial values come from the database's current settings: TYPICAL, 8 and 60.
        assertEquals("TYPICAL", onEdt(() -> ((javax.swing.JComboBox<?>) find(d, "CollectionLevel")).getSelectedItem()));
        assertEquals(8, onEdt(() -> ((javax.swing.JSpinner) find(d, "RetentionPeriod")).getValue()));
        assertEquals(60, onEdt(() -> ((javax.swing.JSpinner) find(d, "SnapshotInterval")).getValue()));
        set(d, "CollectionLevel", "ALL");
        // Changing only the level gives a single ALTER SYSTEM statement in the preview, with
        // SCOPE=MEMORY.
        assertEquals("ALTER SYSTEM SET statistics_level=\"ALL\" SCOPE=MEMORY;", script(d).trim());
        set(d, "RetentionPeriod", "30");
        set(d, "DisableSnapshots", "true");
        String run = apply(d);
        // In the applied script the same statement runs inside EXECUTE IMMEDIATE, with its double
        // quotes kept.
        assertTrue(run.contains("EXECUTE IMMEDIATE 'ALTER SYSTEM SET statistics_level=\"ALL\" SCOPE=MEMORY';"));
        // Retention is converted to minutes, so 30 days is 30 × 24 × 60 = 43200. DisableSnapshots
        // makes the interval 0.
        assertTrue(run.contains("DBMS_WORKLOAD_REPOSITORY.MODIFY_SNAPSHOT_SETTINGS(43200, 0);"));
    }

    /** In a 12.1 pluggable database the AWR settings cannot be changed: the dialog does not open. */
    @Test
    void awrSettingsAreRefusedInA121Pdb() {
        // Registers the 12.1 pluggable database's connection, on the event thread, so its node can
        // be selected.
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#pdb121_admin"));
        select(node("pdb121_admin", "Performance", "Snapshots"));
        clickLater(menuItem("Edit AWR Settings..."));
        JDialog error = waitForDialog("Error");
        assertEquals("This operation is not supported in a pluggable database.", dismiss(error));
        // Besides the error, no "Edit AWR Settings" dialog may be showing among the open windows.
        assertTrue(java.util.Arrays.stream(java.awt.Window.getWindows())
                   .noneMatch(w -> w.isShowing() && w instanceof JDialog && "Edit AWR Settings".equals(((JDialog) w).getTitle())));
    }

    @Test
    void runAddmOnTheCurrentSnapshotAndOnARange() {
        JDialog current = openAction("Run ADDM...", "Run ADDM", path("Automatic Database Diagnostic Monitor"));
        // With the current snapshot in use, TaskName is disabled and the run only creates a
        // snapshot.
        assertFalse(onEdt(() -> find(current, "TaskName").isEnabled()));
        assertTrue(apply(current).contains("DBMS_WORKLOAD_REPOSITORY.CREATE_SNAPSHOT();"));

        JDialog range = openAction("Run ADDM...", "Run ADDM", path("Automatic Database Diagnostic Monitor"));
        // The range fields are set only after the snapshot list has loaded.
        waitForSnapshots(range, "EndSnapshot");
        set(range, "UseCurrent", "false");
        set(range, "TaskName", "O'HARE_PEAK");
        set(range, "StartSnapshot", "104");
        set(range, "EndSnapshot", "108");
        String run = apply(range);
        assertTrue(run.contains("START_SNAP_ID NUMBER := 104;"));
        assertTrue(run.contains("END_SNAP_ID NUMBER := 108;"));
        // The apostrophe in the task name is doubled inside the PL/SQL string literal.
        assertTrue(run.contains("TNAME VARCHAR2(30) := 'O''HARE_PEAK';"));
        assertTrue(run.contains("DBMS_ADVISOR.EXECUTE_TASK(TNAME);"));
    }

    @Test
    void deleteTaskAndChangeItsExpiration() {
        String[] task = path("Automatic Database Diagnostic Monitor", "NIGHTLY_ADDM");
        assertTrue(apply(openAction("Delete Task...", "Delete ADDM Task", task)).contains("DBMS_ADVISOR.DELETE_TASK('NIGHTLY_ADDM');"));

        JDialog d = openAction("Change Expiration...", "Change Task Expiration", task);
        // The task's current expiry, 60, is loaded, and an unchanged value yields an empty script.
        assertEquals(60, onEdt(() -> ((javax.swing.JSpinner) find(d, "ExpiresIn")).getValue()));
        assertEquals("", script(d));
        set(d, "ExpiresIn", "90");
        assertTrue(apply(d).contains("DBMS_ADVISOR.SET_TASK_PARAMETER('NIGHTLY_ADDM', 'DAYS_TO_EXPIRE', 90);"));
    }

    @Test
    void editDefaultAddmParameters() {
        JDialog d = openAction("Edit Default ADDM Parameters...", "Edit Default ADDM Parameters",
                               path("Automatic Database Diagnostic Monitor"));
        // The default DBIO_EXPECTED, 10000, is loaded into the spinner.
        assertEquals(10000, onEdt(() -> ((javax.swing.JSpinner) find(d, "DBIOExpected")).getValue()));
        set(d, "DBIOExpected", "8000");
        String run = apply(d);
        assertTrue(run.contains("DBMS_ADVISOR.SET_DEFAULT_TASK_PARAMETER( 'ADDM', 'DBIO_EXPECTED', '8000');"));
        // Only the changed default is written; untouched parameters such as DAYS_TO_EXPIRE are
        // left out.
        assertFalse(run.contains("DAYS_TO_EXPIRE"));
    }
}
