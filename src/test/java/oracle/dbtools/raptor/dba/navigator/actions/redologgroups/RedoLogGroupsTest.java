/*
 * Tests the redo log group and member actions under a connection's Storage > Redo Log Groups
 * folder, along with the folder's listing. open() puts the connection and folder in front of the
 * given nodes, so tests name only the group, its Members node and a member. A and B are the two
 * directories the fixture's members use, and the expected SQL is built from them. The fixture has
 * groups 1, 2 and 4, which is why new groups get number 3.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import oracle.dbtools.raptor.dba.navigator.Databases;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Storage > Redo Log Groups: the groups (G + GROUP#), their members (full paths) and their actions. */
class RedoLogGroupsTest {
    /**
     * A and B end with a slash, so appending a file name gives the member's full path.
     */
    private static final String A = "/u01/oradata/ORCL/";
    private static final String B = "/u02/oradata/ORCL/";
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /**
     * For example, open(action, title, "G1", "Members", B + "redo01b.log") opens the dialog from a
     * six-element path.
     */
    private static JDialog open(String action, String title, String... path) {
        String[] full = new String[path.length + 3];
        full[0] = conn;
        full[1] = "Storage";
        full[2] = "Redo Log Groups";
        System.arraycopy(path, 0, full, 3, path.length);
        return openAction(action, title, full);
    }

    @Test
    void theFolderListsGroupsAndTheirMembers() {
        // Groups are labelled G and their number; 3 is missing.
        assertEquals(List.of("G1", "G2", "G4"), listed(conn, "Storage", "Redo Log Groups"));
        assertEquals(List.of(A + "redo01a.log", B + "redo01b.log"), listed(conn, "Storage", "Redo Log Groups", "G1", "Members"));
    }

    @Test
    void addGroupTakesTheLowestFreeNumber() {
        JDialog d = open("Add Group...", "Add Redo Log Group");
        // In the members table, column 0 is the directory and column 1 the file name.
        setCell(d, "Members", 0, 0, A);
        setCell(d, "Members", 0, 1, "redo03a.log");
        set(d, "FileSize", "100");
        set(d, "FileSizeUnit", "M");
        // Number 3 is the lowest free one among 1, 2 and 4. A size of 100 with unit M gives SIZE
        // 100M.
        assertTrue(apply(d).contains("ALTER DATABASE\nADD LOGFILE GROUP 3 ('" + A + "redo03a.log')\nSIZE 100M"));
    }

    @Test
    void addGroupLikeCopiesTheMembersDirectoriesAndSize() {
        // Started from G1, the rows arrive filled with G1's directories A and B and its 50M size,
        // so only the file names change.
        JDialog d = open("Add Group Like...", "Add Redo Log Group", "G1");
        setCell(d, "Members", 0, 1, "redo03a.log");
        setCell(d, "Members", 1, 1, "redo03b.log");
        assertTrue(apply(d).contains("ALTER DATABASE\nADD LOGFILE GROUP 3 ('" + A + "redo03a.log', '" + B + "redo03b.log')\nSIZE 50M"));
    }

    @Test
    void dropAndClearGroups() {
        // The group number is taken from the node label, so G4 gives GROUP 4.
        assertTrue(apply(open("Drop Group...", "Drop Redo Log Group", "G4")).contains("ALTER DATABASE\nDROP LOGFILE GROUP 4"));
        assertTrue(apply(open("Clear Log File...", "Clear Log File Group", "G1")).contains("ALTER DATABASE\nCLEAR LOGFILE GROUP 1"));
    }

    @Test
    void addMembers() {
        JDialog d = open("Add Member...", "Add Redo Log Member", "G2");
        set(d, "FileName", "redo02b.log");
        set(d, "FileDirectory", B);
        assertTrue(apply(d).contains("ALTER DATABASE\nADD LOGFILE MEMBER '" + B + "redo02b.log'\nTO GROUP 2"));

        // Started from a member, the directory B is copied and only the file name is set.
        d = open("Add Member Like...", "Add Redo Log Member", "G1", "Members", B + "redo01b.log");
        set(d, "FileName", "redo01c.log");
        assertTrue(apply(d).contains("ALTER DATABASE\nADD LOGFILE MEMBER '" + B + "redo01c.log'\nTO GROUP 1"));
    }

    @Test
    void renameAndDropMembers() {
        JDialog d = open("Rename Member...", "Rename Redo Log Member", "G1", "Members", A + "redo01a.log");
        set(d, "FileDirectory", "/u03/oradata/ORCL/");
        // Only the directory changes; the file name redo01a.log is kept.
        assertTrue(apply(d).contains("ALTER DATABASE RENAME \nFILE '" + A + "redo01a.log'\nTO '/u03/oradata/ORCL/redo01a.log'"));

        assertTrue(apply(open("Drop Member...", "Drop Redo Log Member", "G1", "Members", B + "redo01b.log"))
                   .contains("ALTER DATABASE\nDROP LOGFILE MEMBER '" + B + "redo01b.log'"));
    }

    @Test
    void switchLogFileAndForceCheckpoint() {
        assertTrue(apply(open("Switch Log File...", "Switch Log File")).contains("ALTER SYSTEM SWITCH LOGFILE"));
        assertTrue(apply(open("Force Checkpoint...", "Force Checkpoint")).contains("ALTER SYSTEM CHECKPOINT"));
    }

    @Test
    void aPluggableDatabaseRefusesToSwitchLogFiles() {
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#pdb1_admin"));
        // The mark is taken before the click, so the last check only sees database activity from
        // the refused action onward.
        int mark = dbMark();
        select(node("pdb1_admin", "Storage", "Redo Log Groups"));
        clickLater(menuItem("Switch Log File..."));
        assertEquals("This operation is not supported in a pluggable database.", dismiss(waitForDialog("Error")));
        // Besides the error, no SWITCH LOGFILE statement may have reached the database.
        assertFalse(dbSince(mark).contains("SWITCH LOGFILE"));
    }

}
