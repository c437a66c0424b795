/*
 * Drives the backup wizard dialog through the fixture helpers: it opens the dialog from the
 * navigator, picks a backup kind in its first combo box, sets named fields, steps with Next and
 * Back, and compares the summary text and the RMAN script with exact expected strings. The
 * connection name is fetched once before all tests and shared. Each test gets its own temporary
 * directory for the saved script. Finish either writes the script to a file, which is read back
 * and compared, or runs it as a scheduler job, which is checked in the text returned by dbSince
 * for the mark taken before Finish.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RMAN Backup/Recovery > Backup Jobs > Backup Wizard: a backup to disk, to tape, or to disk and tape; the script
 * page, the summary, and Finish saving the script or running it as a scheduler job.
 */
class BackupWizardTest {
    private static final String TITLE = "Backup Wizard";
    /**
     * The tail of each tape ALLOCATE CHANNEL line; the expected scripts put the channel name in
     * front of it, so with parallelism 2 it appears twice, after SQLDEV_SBT_BACKUP1 and after
     * SQLDEV_SBT_BACKUP2.
     */
    private static final String TAPE_CHANNEL = " TYPE 'SBT_TAPE' FORMAT '%U' PARMS 'SBT_LIBRARY=/u01/app/oracle/lib/libobk.so';\n";
    /**
     * Closes the RUN block and adds the maintenance channel and the obsolete-backup deletion; both
     * expected tape scripts below end with it.
     */
    private static final String TAPE_END = "}\nALLOCATE CHANNEL FOR MAINTENANCE DEVICE TYPE 'SBT_TAPE' PARMS "
                                           + "'SBT_LIBRARY=/u01/app/oracle/lib/libobk.so';\n"
                                           + "DELETE NOPROMPT OBSOLETE RECOVERY WINDOW OF 31 DAYS DEVICE TYPE 'SBT_TAPE';\n";
    /**
     * Set in connect() before any test runs; open() passes it as the root of the navigator path.
     */
    private static String conn;

    /**
     * JUnit injects a new directory for each test, so a script file saved by one test is never
     * seen by another.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /** Opens the wizard and chooses the backup. */
    private static JDialog open(String backup) {
        JDialog w = openAction("Backup Wizard...", TITLE, conn, "RMAN Backup/Recovery", "Backup Jobs");
        // The backup kind is chosen in the first combo box the dialog holds, and on the event
        // thread because the call changes a Swing component.
        runOnEdt(() -> all(w, JComboBox.class).get(0).setSelectedItem(backup));
        return w;
    }

    /** Goes on to the summary, having the script saved to the file: returns the summary and the script. */
    private static String[] toSummary(JDialog w, Path file) {
        // The first Next leaves the backup page; the save-to-file fields are set on the page it
        // reaches, and with a null file their defaults are kept, which the tape test shows leads
        // to a scheduler job.
        press(w, "Next");
        if (file != null) {
            set(w, "RMANScriptProcessor/Type", "Save to file");
            set(w, "RMANScriptProcessor/FilePath", file.toString());
        }
        // The second Next reaches the summary page.
        press(w, "Next");
        return onEdt(() -> {
            java.util.List<JTextArea> panes = all(w, JTextArea.class);
            // The summary and the script are taken as the last two text areas, in that order;
            // adding another JTextArea after them would shift both indices.
            return new String[] { panes.get(panes.size() - 2).getText(), panes.get(panes.size() - 1).getText() };
        });
    }

    @Test
    void diskBackupWithEncryptionSavesItsScript() throws Exception {
        JDialog w = open("Disk Backup");
        // Back is disabled on the first page.
        assertFalse(onEdt(() -> button(w, "Back").isEnabled()));
        set(w, "USE_RMAN_ENCRYPTION", "true");
        set(w, "ENCRYPTION_ALGORITHM", "AES192");
        Path file = dir.resolve("backup.rman");
        String[] summary = toSummary(w, file);
        assertTrue(summary[0].startsWith("Back up the database to disk as an incrementally updated image copy.\n\n"
                                         + " o Encryption algorithm: AES192"), summary[0]);
        assertTrue(summary[0].contains("The RMAN script is saved to a file.\n\n o File: " + file), summary[0]);
        String script = "SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM 'AES192';\nRUN {\n"
                        + "ALLOCATE CHANNEL SQLDEV_DISK_BACKUP DEVICE TYPE DISK;\n"
                        + "RECOVER COPY OF DATABASE WITH TAG 'ORA_SQLDEV_LEVEL_0';\n"
                        + "BACKUP INCREMENTAL LEVEL 1 CUMULATIVE COPIES=1 FOR RECOVER OF COPY WITH TAG 'ORA_SQLDEV_LEVEL_0' DATABASE;\n}\n";
        // Exact equality, so every space and newline of the generated script counts.
        assertEquals(script, summary[1]);
        press(w, "Finish");
        // dismissMessage returns the message text and closes its dialog; the file is read only
        // afterwards.
        assertEquals("The script was saved to " + file + ".", dismissMessage(TITLE));
        assertEquals(script, Files.readString(file));
    }

    @Test
    void tapeBackupRunsAsSchedulerJob() {
        JDialog w = open("Tape Backup");
        set(w, "TAPE_PARALLELISM", "2");
        String[] summary = toSummary(w, null);
        assertTrue(summary[0].contains(" o Tape parallelism: 2\n"), summary[0]);
        assertTrue(summary[0].contains("The RMAN script runs on the server as a scheduler job.\n\n o Credential: ORACLE_OS"),
                   summary[0]);
        assertEquals("RUN {\nALLOCATE CHANNEL SQLDEV_SBT_BACKUP1" + TAPE_CHANNEL + "ALLOCATE CHANNEL SQLDEV_SBT_BACKUP2"
                     + TAPE_CHANNEL + "BACKUP INCREMENTAL LEVEL 1 CUMULATIVE DATABASE;\nBACKUP ARCHIVELOG ALL NOT BACKED UP;\n"
                     + TAPE_END, summary[1]);
        // Marked just before Finish, so the check below only sees what the job run produced.
        int mark = dbMark();
        press(w, "Finish");
        assertEquals("The RMAN job ran successfully.", dismissMessage(TITLE));
        String db = dbSince(mark);
        assertTrue(db.contains("program_name => 'SQLDEV$DBA_CHILD'") && db.contains("action=Backup Wizard"), db);
    }

    @Test
    void diskAndTapeBackupGoesBackAndSaves() throws Exception {
        JDialog w = open("Disk and Tape Backup");
        press(w, "Next");
        // Next then Back must return to the first page with the chosen kind still selected;
        // String.valueOf turns a missing selection into "null", which fails the comparison.
        press(w, "Back");
        assertEquals("Disk and Tape Backup", onEdt(() -> String.valueOf(all(w, JComboBox.class).get(0).getSelectedItem())));
        Path file = dir.resolve("both.rman");
        String[] summary = toSummary(w, file);
        assertTrue(summary[0].startsWith("Back up the database to disk, then the backups and archived logs to tape."));
        // The disk part releases its channel before the single tape channel is allocated, since no
        // tape parallelism is set in this test.
        String script = "RUN {\nALLOCATE CHANNEL SQLDEV_DISK_BACKUP DEVICE TYPE DISK;\n"
                        + "RECOVER COPY OF DATABASE WITH TAG 'ORA_SQLDEV_LEVEL_0';\n"
                        + "BACKUP INCREMENTAL LEVEL 1 CUMULATIVE  COPIES=1 FOR RECOVER OF COPY WITH TAG 'ORA_SQLDEV_LEVEL_0' DATABASE;\n"
                        + "RELEASE CHANNEL SQLDEV_DISK_BACKUP;\nALLOCATE CHANNEL SQLDEV_SBT_BACKUP1" + TAPE_CHANNEL
                        + "BACKUP ARCHIVELOG ALL NOT BACKED UP;\n" + TAPE_END;
        assertEquals(script, summary[1]);
        press(w, "Finish");
        assertEquals("The script was saved to " + file + ".", dismissMessage(TITLE));
        assertEquals(script, Files.readString(file));
    }
}
