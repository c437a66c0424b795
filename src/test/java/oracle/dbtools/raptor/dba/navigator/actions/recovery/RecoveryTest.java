/*
 * Tests the Recovery actions under a connection's RMAN Backup/Recovery folder. Every dialog is
 * opened from that same folder through open(), and its controls are set by id. Its script is then
 * compared either as script() previews it or as saved() writes it to a file. The expected scripts
 * rely on fixture content: restore point names, the system datafile path, and datafile number 7
 * for users01.dbf.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RMAN Backup/Recovery > Recovery: flashback to a restore point, restore of the whole database or of tablespaces,
 * recovery of datafiles to a point, and block media recovery; each shows its script and saves it.
 */
class RecoveryTest {
    private static String conn;

    /**
     * JUnit fills this with a new directory for each test. saved() reads it, so saved() is an
     * instance method while the other helpers are static.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /**
     * All five actions open from the Recovery folder, so callers pass only the action and the
     * dialog title.
     */
    private static JDialog open(String action, String title) {
        return openAction(action, title, conn, "RMAN Backup/Recovery", "Recovery");
    }

    private String saved(JDialog d) {
        // Saves to a file named sqldev.rman in the test's directory, and the assertions use the
        // text this returns.
        return saveRmanScript(d, dir.resolve("sqldev.rman"));
    }

    @Test
    void flashbackDatabaseToARestorePoint() {
        JDialog d = open("Flashback Database...", "Flashback Database");
        assertEquals(List.of("BEFORE_UPGRADE", "NIGHTLY_LOAD"), items(d, "RESTORE_POINT"));
        set(d, "RESTORE_POINT", "NIGHTLY_LOAD");
        String script = "SHUTDOWN IMMEDIATE;\nSTARTUP MOUNT;\nFLASHBACK DATABASE TO RESTORE POINT 'NIGHTLY_LOAD';\n"
                        + "ALTER DATABASE OPEN RESETLOGS;";
        assertEquals(script, script(d));
        // The saved file must match the preview exactly.
        assertEquals(script, saved(d));
    }

    @Test
    void restoreWholeDatabaseToANewLocation() {
        JDialog d = open("Restore Whole Database...", "Restore Whole Database");
        // The new-location field stays disabled until RESTORE_TO_NEW_LOC is turned on.
        assertFalse(onEdt(() -> find(d, "RESTORE_LOC").isEnabled()));
        set(d, "RESTORE_TO_NEW_LOC", "true");
        set(d, "RESTORE_LOC", "/u05/oradata");
        String script = saved(d);
        // Each datafile gets a SET NEWNAME into the new directory with a %f_ prefix. The script is
        // also passed as the failure message, so a mismatch prints it.
        assertTrue(script.startsWith("SHUTDOWN IMMEDIATE;\nSTARTUP MOUNT;\nRUN {\n"
                                     + "SET NEWNAME FOR DATAFILE '/u01/oradata/ORCL/system01.dbf' TO '/u05/oradata/%f_system01.dbf';\n"),
                   script);
        assertTrue(script.endsWith("RESTORE DATABASE;\nSWITCH DATAFILE ALL;\nRECOVER DATABASE;\n}\nALTER DATABASE OPEN;\n"),
                   script);
    }

    @Test
    void restoreTwoTablespaces() {
        JDialog d = open("Restore Tablespaces...", "Restore Tablespaces");
        // Moves both tablespaces into the chosen list.
        move(d, "TABLESPACES", true, "SYSAUX", "USERS");
        // Each tablespace is taken offline, restored and recovered in one comma-joined statement,
        // then brought online again.
        assertEquals("RUN {\nSQL 'ALTER TABLESPACE SYSAUX OFFLINE IMMEDIATE';\nSQL 'ALTER TABLESPACE USERS OFFLINE IMMEDIATE';\n"
                     + "RESTORE TABLESPACE SYSAUX, USERS;\nRECOVER TABLESPACE SYSAUX, USERS;\n"
                     + "SQL 'ALTER TABLESPACE SYSAUX ONLINE';\nSQL 'ALTER TABLESPACE USERS ONLINE';\n}\n", saved(d));
    }

    @Test
    void recoverDatafilesToADateARestorePointAnScnAndASequence() {
        JDialog d = open("Recover Datafiles...", "Recover Datafiles");
        move(d, "DATAFILES", true, "/u01/oradata/ORCL/users01.dbf");
        // The tail shared by every recovery target below. The file chosen by path shows up as
        // datafile 7.
        String rest = "SQL 'ALTER DATABASE DATAFILE 7 OFFLINE';\nRESTORE DATAFILE 7;\nRECOVER DATAFILE 7;\n"
                      + "SQL 'ALTER DATABASE DATAFILE 7 ONLINE';\n}\n";
        assertEquals("RUN {\n" + rest, script(d));
        // SCN stays disabled until SCN is chosen as the recovery target.
        assertFalse(onEdt(() -> find(d, "SCN").isEnabled()));
        set(d, "RECOVER_TO", "Date");
        set(d, "DATE", "2024-05-01 10:00:00");
        // commitEdit makes the typed text the field's value before the script is read. Its checked
        // ParseException is rethrown unchecked because the lambda cannot throw it.
        runOnEdt(() -> {
            try {
                ((JFormattedTextField) find(d, "DATE")).commitEdit();
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("RUN {\nSET UNTIL TIME \"TO_DATE('2024-05-01 10:00:00', 'YYYY-MM-DD HH24:MI:SS')\";\n" + rest, script(d));
        set(d, "RECOVER_TO", "Restore point");
        set(d, "RESTORE_POINT", "BEFORE_UPGRADE");
        assertEquals("RUN {\nSET UNTIL RESTORE POINT 'BEFORE_UPGRADE';\n" + rest, script(d));
        set(d, "RECOVER_TO", "SCN");
        set(d, "SCN", "2398001");
        assertEquals("RUN {\nSET UNTIL SCN 2398001;\n" + rest, script(d));
        set(d, "RECOVER_TO", "Log sequence");
        set(d, "SEQUENCE", "42");
        set(d, "RESTORE", "false");
        // With RESTORE off, the RESTORE DATAFILE line is dropped, while SET UNTIL SEQUENCE 42
        // heads the block.
        assertEquals("RUN {\nSET UNTIL SEQUENCE 42;\nSQL 'ALTER DATABASE DATAFILE 7 OFFLINE';\nRECOVER DATAFILE 7;\n"
                     + "SQL 'ALTER DATABASE DATAFILE 7 ONLINE';\n}\n", saved(d));
    }

    @Test
    void blockMediaRecoveryByCorruptionListDatafileAndTablespaceBlocks() {
        JDialog d = open("Block Media Recovery...", "Block Media Recovery");
        // The default method recovers the corruption list.
        assertEquals("RUN {\nRECOVER CORRUPTION LIST;\n}\n", script(d));
        set(d, "METHOD", "Datafile blocks");
        // Row 3, column 2 holds the block list. The non-number x is skipped, so "12, x, 13" gives
        // BLOCK 12, 13.
        setCell(d, "BLOCKS", 3, 2, "12, x, 13");
        assertEquals("RUN {\nRECOVER DATAFILE 7 BLOCK 12, 13;\n}\n", script(d));
        set(d, "METHOD", "Tablespace blocks");
        setCell(d, "BLOCKS", 3, 2, "4194405");
        // In tablespace mode the number is written as a DBA after the row's tablespace name.
        assertEquals("RUN {\nRECOVER TABLESPACE USERS DBA 4194405;\n}\n", saved(d));
    }
}
