/*
 * Drives the Create and Drop Restore Point dialogs from the navigator's context menus and checks
 * the SQL text that apply returns for each choice of timing, preservation and guarantee. Every
 * test shares the one connection name set before them. The create helper fills in the name, so
 * each test sets only the options that differ.
 */
package oracle.dbtools.raptor.dba.navigator.actions.restorepoints;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Database Configuration > Restore Points: create and drop. */
class RestorePointsTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /**
     * Opens Create Restore Point on the Restore Points folder and names the point BEFORE_PATCH;
     * callers add the timing and the type.
     */
    private static JDialog create() {
        JDialog d = openAction("Create Restore Point...", "Create Restore Point", conn, "Database Configuration", "Restore Points");
        set(d, "RestorePointName", "BEFORE_PATCH");
        return d;
    }

    @Test
    void createAPreservedRestorePointAtAnScn() {
        assertEquals(List.of("BEFORE_UPGRADE", "NIGHTLY_LOAD"), listed(conn, "Database Configuration", "Restore Points"));
        JDialog d = create();
        set(d, "When", "At SCN");
        set(d, "SCN", "2450000");
        set(d, "Preserve", "true");
        assertTrue(apply(d).contains("CREATE RESTORE POINT \"BEFORE_PATCH\" AS OF SCN 2450000 PRESERVE"));
    }

    @Test
    void aRestorePointAtATimeAndAGuaranteedOne() {
        JDialog d = create();
        set(d, "When", "At Specified Time");
        set(d, "Time", "2024-05-01 08:30:00");
        assertTrue(apply(d).contains("CREATE RESTORE POINT \"BEFORE_PATCH\" AS OF TIMESTAMP "
                                     + "TO_TIMESTAMP('2024-05-01 08:30:00', 'YYYY-MM-DD HH24:MI:SS')"));

        JDialog g = create();
        set(g, "RestorePointType", "Guaranteed");
        // Choosing Guaranteed disables the Preserve box, and its state is read on the event
        // thread.
        assertFalse(onEdt(() -> find(g, "Preserve").isEnabled()));
        assertTrue(apply(g).contains("CREATE RESTORE POINT \"BEFORE_PATCH\" GUARANTEE FLASHBACK DATABASE"));
    }

    @Test
    void dropRestorePoint() {
        // The node path ends at the existing NIGHTLY_LOAD, so the drop names that point.
        assertTrue(apply(openAction("Drop Restore Point...", "Drop Restore Point", conn, "Database Configuration", "Restore Points",
                                    "NIGHTLY_LOAD"))
                   .contains("DROP RESTORE POINT \"NIGHTLY_LOAD\""));
    }
}
