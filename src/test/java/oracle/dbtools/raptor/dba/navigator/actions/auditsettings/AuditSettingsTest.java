/*
 * Opens each audit settings dialog from the Security > Audit Settings node, sets client,
 * granularity, condition and selected items, and checks the generated script. The open helper adds
 * an ellipsis to the title to get the menu label. Moving an item out of SELECTIONS yields a
 * NOAUDIT block. Moving one in yields an AUDIT block, followed by its BY, ON, granularity and
 * condition clauses.
 */
package oracle.dbtools.raptor.dba.navigator.actions.auditsettings;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The audit settings dialogs, from the context menu of Security > Audit Settings. */
class AuditSettingsTest {
    /**
     * Connection name from connected(), set once before any test and used as the first node in
     * every path.
     */
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    private static JDialog open(String title) {
        return openAction(title + "...", title, conn, "Security", "Audit Settings");
    }

    @Test
    void editAuditedStatementsForAUserAndAProxy() {
        JDialog d = open("Edit Audited Statements");
        // With no client chosen, the list shows the system-wide choices, and the script stays
        // empty until something changes.
        assertEquals(List.of("ALTER SYSTEM", "CREATE SESSION"), chosen(d, "SELECTIONS"));
        assertEquals("", script(d));
        set(d, "CLIENTS", "HR");
        assertEquals(List.of("TABLE", "VIEW"), chosen(d, "SELECTIONS"));
        move(d, "SELECTIONS", false, "VIEW");
        move(d, "SELECTIONS", true, "USER");
        set(d, "GRANULARITIES", "By Access");
        set(d, "EXEC_CONDS", "Failure");
        assertTrue(apply(d).contains("NOAUDIT\n    VIEW\nBY \"HR\"\nAUDIT\n    USER\nBY \"HR\"\nBY ACCESS\nWHENEVER NOT SUCCESSFUL"));

        d = open("Edit Audited Statements");
        set(d, "CLIENT_TYPES", "Proxy");
        set(d, "CLIENTS", "HR(SCOTT)");
        // A proxy client is written with one name inside the other: HR(SCOTT) yields BY "HR" ON
        // BEHALF OF "SCOTT".
        assertEquals(List.of("SELECT TABLE"), chosen(d, "SELECTIONS"));
        move(d, "SELECTIONS", true, "INSERT TABLE");
        assertTrue(apply(d).contains("AUDIT\n    INSERT TABLE\nBY \"HR\" ON BEHALF OF \"SCOTT\""));
    }

    @Test
    void editAuditedPrivilegesSystemWideAndForAnyClientOfAProxy() {
        JDialog d = open("Edit Audited System Privileges");
        assertEquals(List.of("CREATE USER"), chosen(d, "SELECTIONS"));
        move(d, "SELECTIONS", false, "CREATE USER");
        String db = apply(d);
        assertTrue(db.contains("NOAUDIT\n    CREATE USER"));
        // No client was chosen, so the script carries no BY clause at all.
        assertFalse(db.contains("BY"));

        d = open("Edit Audited System Privileges");
        set(d, "CLIENT_TYPES", "Proxy");
        set(d, "CLIENTS", "HR(*)");
        // An asterisk in place of the inner name becomes ON BEHALF OF ANY.
        move(d, "SELECTIONS", true, "CREATE SESSION");
        assertTrue(apply(d).contains("AUDIT\n    CREATE SESSION\nBY \"HR\" ON BEHALF OF ANY"));
    }

    @Test
    void choosingAUserAfterAProxyOffersEveryGranularityAgain() {
        for (String title : List.of("Edit Audited Statements", "Edit Audited System Privileges")) {
            JDialog d = open(title);
            set(d, "CLIENT_TYPES", "Proxy");
            // A proxy client narrows the granularities to Default; the check that follows shows
            // that going back to User restores all three.
            assertEquals(List.of("Default"), items(d, "GRANULARITIES"));
            set(d, "CLIENT_TYPES", "User");
            assertEquals(List.of("Default", "By Session", "By Access"), items(d, "GRANULARITIES"), title);
            cancel(d);
        }
    }

    @Test
    void editAuditedObjectOptionsOfATable() {
        JDialog d = open("Edit Audited Objects");
        set(d, "OBJECT_TYPES", "TABLE");
        set(d, "SCHEMAS", "HR");
        set(d, "OBJECTS", "EMPLOYEES");
        assertEquals(List.of("INSERT", "SELECT"), chosen(d, "SELECTIONS"));
        set(d, "GRANULARITIES", "By Access");
        // The chosen options depend on granularity: under By Access only DELETE is audited, not
        // the INSERT and SELECT shown before.
        assertEquals(List.of("DELETE"), chosen(d, "SELECTIONS"));
        move(d, "SELECTIONS", false, "DELETE");
        move(d, "SELECTIONS", true, "UPDATE");
        assertTrue(apply(d).contains("NOAUDIT\n    DELETE\nON \"HR\".\"EMPLOYEES\"\n"
                                     + "AUDIT\n    UPDATE\nON \"HR\".\"EMPLOYEES\"\nBY ACCESS"));
    }

    @Test
    void objectTypesAndDirectoriesGoByTheirOwnNames() {
        JDialog d = open("Edit Audited Objects");
        set(d, "OBJECT_TYPES", "OBJECT TYPE");
        set(d, "SCHEMAS", "HR");
        assertEquals(List.of("GRANT"), chosen(d, "SELECTIONS"));

        set(d, "OBJECT_TYPES", "DIRECTORY");
        set(d, "SCHEMAS", "SYS");
        set(d, "OBJECTS", "DATA_PUMP_DIR");
        set(d, "GRANULARITIES", "By Access");
        assertEquals(List.of("GRANT"), chosen(d, "SELECTIONS"));
        move(d, "SELECTIONS", false, "GRANT");
        move(d, "SELECTIONS", true, "READ");
        // Directories are named without a schema, as ON DIRECTORY followed by the quoted name.
        assertTrue(apply(d).contains("NOAUDIT\n    GRANT\nON DIRECTORY \"DATA_PUMP_DIR\"\n"
                                     + "AUDIT\n    READ\nON DIRECTORY \"DATA_PUMP_DIR\"\nBY ACCESS"));
    }
}
