/*
 * Opens each backup dialog under RMAN Backup/Recovery > Backup Jobs, sets its options and compares
 * the RMAN script it produces. Most tests save the script to a file in a per-test temporary
 * directory through saved(). The online whole-database test runs it as a scheduler job and checks
 * the statements sent after a dbMark(). In the offline and NOARCHIVELOG cases the run type is
 * disabled and the script is wrapped in shutdown, mount and reopen, and some fields stay disabled
 * until the option that needs them is set.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupjobs;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.utils.Connections;

/**
 * RMAN Backup/Recovery > Backup Jobs: the whole database, tablespaces, datafiles, archived logs, recovery files and
 * tape backups, each with its options and settings, saved to a file or run as a scheduler job.
 */
class BackupCreationTest {
    /**
     * Channel clause of the offline tape backup; each allocated channel name is followed by this
     * text.
     */
    private static final String TAPE_CHANNEL = " TYPE 'SBT_TAPE' FORMAT '%U' PARMS 'SBT_LIBRARY=/u01/app/oracle/lib/libobk.so';\n";
    private static String conn;

    /**
     * JUnit supplies a new temporary directory for each test, so saved scripts from different
     * tests do not share a file.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    private static JDialog open(String action, String title) {
        return openAction(action, title, conn, "RMAN Backup/Recovery", "Backup Jobs");
    }

    /**
     * Saves the dialog's script as sqldev.rman in the temporary directory and returns the text
     * that was saved.
     */
    private String saved(JDialog d) {
        return saveRmanScript(d, dir.resolve("sqldev.rman"));
    }

    @Test
    void wholeDatabaseOnlineIncrementalEncryptedRunsAsSchedulerJob() {
        JDialog d = open("Whole Database Backup (Online)...", "Whole Database Backup (Online)");
        assertEquals("Run as scheduler job", value(d, "RMANScriptProcessor/Type"));
        set(d, "BACKUP_TYPE", "Incremental");
        set(d, "REFRESH_DATAFILE_COPY", "true");
        set(d, "USE_RMAN_ENCRYPTION", "true");
        // Turning encryption on preselects AES128.
        assertEquals("AES128", value(d, "ENCRYPTION_ALGORITHM"));
        set(d, "ENCRYPTION_PASSWORDS", "true");
        set(d, "ENCRYPTION_PASSWORD", "s3cret");
        // Incremental gives LEVEL 1 CUMULATIVE, the datafile copy refresh adds RECOVER COPY OF
        // DATABASE, and '%TAG' stays as a placeholder in the script.
        String script = "SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM 'AES128' IDENTIFIED BY 's3cret';\n"
                        + "BACKUP INCREMENTAL LEVEL 1 CUMULATIVE DEVICE TYPE DISK TAG '%TAG' DATABASE;\n"
                        + "RECOVER COPY OF DATABASE;\n"
                        + "BACKUP DEVICE TYPE DISK TAG '%TAG' ARCHIVELOG ALL NOT BACKED UP;\n";
        assertEquals(script, script(d));
        String job = value(d, "RMANScriptProcessor/Job");
        int mark = dbMark();
        assertEquals("The RMAN job ran successfully.", applyReported(d));
        String db = dbSince(mark);
        // The job's script file is named after the job with each dollar sign replaced:
        // SQLDEV$JOB_X becomes SQLDEV_JOB_X.rman.
        assertTrue(db.contains(job.replace('$', '_') + ".rman"), db);
        assertTrue(db.contains("IDENTIFIED BY 's3cret'"), db);
    }

    @Test
    void wholeDatabaseOfflineFullToTapeWithItsOwnSettingsRestartsTheDatabase() {
        JDialog d = open("Whole Database Backup (Offline)...", "Whole Database Backup (Offline)");
        assertFalse(onEdt(() -> find(d, "RMANScriptProcessor/Type").isEnabled()));
        set(d, "DESTINATION_MEDIA", "Tape");
        set(d, "USE_DEFAULT_SETTINGS", "false");
        set(tab(d, "Tape Device"), "DISK_PARALLELISM", "2");
        // The database is shut down and mounted first and opened last, around the compression
        // setting and the RUN block.
        assertEquals("SHUTDOWN IMMEDIATE;\nSTARTUP MOUNT;\n"
                     + "SET COMPRESSION ALGORITHM 'MEDIUM' AS OF RELEASE 'DEFAULT' OPTIMIZE FOR LOAD TRUE;\nRUN {\n"
                     + "ALLOCATE CHANNEL SQLDEV_BACKUP_SBT0" + TAPE_CHANNEL + "ALLOCATE CHANNEL SQLDEV_BACKUP_SBT1" + TAPE_CHANNEL
                     + "BACKUP COPIES 2 AS BACKUPSET TAG '%TAG' DATABASE;\n"
                     + "BACKUP COPIES 1 AS BACKUPSET TAG '%TAG' ARCHIVELOG ALL NOT BACKED UP;\n"
                     + "RELEASE CHANNEL SQLDEV_BACKUP_SBT0;\nRELEASE CHANNEL SQLDEV_BACKUP_SBT1;\n}\n"
                     + "ALTER DATABASE OPEN;\n", saved(d));
    }

    @Test
    void tablespacesBackupCompressedOnTwoDiskChannels() {
        JDialog d = open("Tablespaces Backup...", "Tablespaces Backup");
        // Two tablespaces chosen together appear as one quoted, comma-separated TABLESPACE list.
        move(d, "TABLESPACES", true, "SYSAUX", "USERS");
        set(d, "USE_DEFAULT_SETTINGS", "false");
        set(d, "DELETE_OBSOLETE_BACKUPS", "true");
        set(d, "COMPRESSION_ALGORITHM", "HIGH");
        // With its own settings and a compression algorithm, the disk backup type reads Compressed
        // Backup Set, and both BACKUP commands use AS COMPRESSED BACKUPSET.
        assertEquals("Compressed Backup Set", value(d, "DISK_BACKUP_TYPE"));
        String channel = " TYPE DISK FORMAT '/u03/backup/ORCL/%U';\n";
        assertEquals("SET COMPRESSION ALGORITHM 'HIGH' AS OF RELEASE 'DEFAULT' OPTIMIZE FOR LOAD TRUE;\nRUN {\n"
                     + "ALLOCATE CHANNEL SQLDEV_BACKUP_DISK0" + channel + "ALLOCATE CHANNEL SQLDEV_BACKUP_DISK1" + channel
                     + "BACKUP AS COMPRESSED BACKUPSET TAG '%TAG' TABLESPACE 'SYSAUX', 'USERS';\n"
                     + "BACKUP AS COMPRESSED BACKUPSET TAG '%TAG' ARCHIVELOG ALL NOT BACKED UP;\n"
                     + "RELEASE CHANNEL SQLDEV_BACKUP_DISK0;\nRELEASE CHANNEL SQLDEV_BACKUP_DISK1;\n}\n"
                     + "DELETE NOPROMPT OBSOLETE DEVICE TYPE DISK;\n", saved(d));
    }

    @Test
    void datafilesBackupEncryptedWithAPasswordLeavesItToTheSavedScript() {
        JDialog d = open("Datafiles Backup...", "Datafiles Backup");
        move(d, "DATAFILES", true, "/u01/oradata/ORCL/users01.dbf", "/u01/oradata/ORCL/users02.dbf");
        set(d, "RMANScriptProcessor/Type", "Save to file");
        set(d, "USE_RMAN_ENCRYPTION", "true");
        set(d, "ENCRYPTION_ALGORITHM", "AES256");
        set(d, "ENCRYPTION_PASSWORDS", "true");
        // When saving to a file the password field is disabled, so the script carries the
        // '%PASSWORD' placeholder instead of a password.
        assertFalse(onEdt(() -> find(d, "ENCRYPTION_PASSWORD").isEnabled()));
        set(d, "USE_FOR_INCREMENTAL", "true");
        // Using the backup for incremental makes it LEVEL 0 CUMULATIVE.
        assertEquals("SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM 'AES256' IDENTIFIED BY '%PASSWORD';\n"
                     + "BACKUP INCREMENTAL LEVEL 0 CUMULATIVE DEVICE TYPE DISK TAG '%TAG' "
                     + "DATAFILE '/u01/oradata/ORCL/users01.dbf', '/u01/oradata/ORCL/users02.dbf';\n"
                     + "BACKUP DEVICE TYPE DISK TAG '%TAG' ARCHIVELOG ALL NOT BACKED UP;\n", saved(d));
    }

    @Test
    void archivedLogsBackupDeletedAfterSomeDays() {
        JDialog d = open("Archived Logs Backup...", "Archived Logs Backup");
        // The days field stays disabled until the delete-after-days strategy is chosen.
        assertFalse(onEdt(() -> find(d, "DAYS_UNTIL_DELETION").isEnabled()));
        set(d, "DELETION_STRATEGY", "Delete after some days");
        set(d, "DAYS_UNTIL_DELETION", "3");
        set(d, "NUMBER_OF_BACKUPS", "2");
        // 3 days becomes UNTIL TIME 'SYSDATE - 3', and 2 backups becomes 2 TIMES in both the
        // backup and the delete.
        assertEquals("BACKUP DEVICE TYPE DISK TAG '%TAG' ARCHIVELOG ALL NOT BACKED UP 2 TIMES;\n"
                     + "DELETE NOPROMPT ARCHIVELOG UNTIL TIME 'SYSDATE - 3' BACKED UP 2 TIMES TO DEVICE TYPE DISK;\n",
                     saved(d));
    }

    @Test
    void recoveryFilesBackupGoesToTape() {
        JDialog d = open("Recovery Files Backup...", "Recovery Files Backup");
        assertEquals("Tape", value(d, "DESTINATION_MEDIA"));
        // The destination is preset to tape and disabled, and the command uses DEVICE TYPE SBT.
        assertFalse(onEdt(() -> find(d, "DESTINATION_MEDIA").isEnabled()));
        assertEquals("BACKUP DEVICE TYPE SBT TAG '%TAG' RECOVERY FILES;\n", saved(d));
    }

    @Test
    void tapeBackup() {
        JDialog d = open("Tape Backup...", "Tape Backup");
        assertEquals("SBT_LIBRARY=/u01/app/oracle/lib/libobk.so", value(d, "TAPE_LIBRARY_PARAMS"));
        set(d, "TAPE_PARALLELISM", "2");
        set(d, "RECOVERY_WINDOW", "14");
        // Tape Backup numbers its channels from 1 as SQLDEV_SBT_BACKUPn, unlike the zero-based
        // SQLDEV_BACKUP_SBTn of the offline backup.
        String channel = " TYPE 'SBT_TAPE' FORMAT '%U' PARMS 'SBT_LIBRARY=/u01/app/oracle/lib/libobk.so';\n";
        // The recovery window of 14 appears in the DELETE OBSOLETE, which follows a maintenance
        // channel allocated for tape.
        assertEquals("RUN {\nALLOCATE CHANNEL SQLDEV_SBT_BACKUP1" + channel + "ALLOCATE CHANNEL SQLDEV_SBT_BACKUP2" + channel
                     + "BACKUP INCREMENTAL LEVEL 1 CUMULATIVE DATABASE;\nBACKUP ARCHIVELOG ALL NOT BACKED UP;\n}\n"
                     + "ALLOCATE CHANNEL FOR MAINTENANCE DEVICE TYPE 'SBT_TAPE' PARMS 'SBT_LIBRARY=/u01/app/oracle/lib/libobk.so';\n"
                     + "DELETE NOPROMPT OBSOLETE RECOVERY WINDOW OF 14 DAYS DEVICE TYPE 'SBT_TAPE';\n", saved(d));
    }

    @Test
    void tapeBackupInNoarchivelogModeRestartsTheDatabase() throws Exception {
        // The mode is restored in finally, so later tests find the database in ARCHIVELOG mode
        // even if an assertion fails.
        archiveLogMode("NOARCHIVELOG");
        try {
            JDialog d = open("Tape Backup...", "Tape Backup");
            assertFalse(onEdt(() -> find(d, "RMANScriptProcessor/Type").isEnabled()));
            String script = saved(d);
            // In NOARCHIVELOG mode the run type is disabled, and the script opens with SHUTDOWN
            // IMMEDIATE and STARTUP MOUNT and ends with ALTER DATABASE OPEN.
            assertTrue(script.startsWith("SHUTDOWN IMMEDIATE;\nSTARTUP MOUNT;\nRUN {\n"), script);
            assertTrue(script.endsWith("DAYS DEVICE TYPE 'SBT_TAPE';\nALTER DATABASE OPEN;\n"), script);
        } finally {
            archiveLogMode("ARCHIVELOG");
        }
    }

    @Test
    void savingWithNoFileNamedSaysSo() {
        JDialog d = open("Tape Backup...", "Tape Backup");
        set(d, "RMANScriptProcessor/Type", "Save to file");
        set(d, "RMANScriptProcessor/FilePath", "");
        clickLater(onEdt(() -> button(d, "Apply")));
        // An empty file path makes Apply report that no file was specified, and the dialog stays
        // open to be cancelled.
        assertEquals("The script could not be saved.\n- No file was specified.", dismiss(waitForMessage(d)));
        cancel(d);
    }

    /** Sets the database's log mode as a DBA would, closing it for the change. */
    private static void archiveLogMode(String mode) throws Exception {
        // The connection is found by the IdeConnections# prefix plus the shared connection name;
        // try-with-resources closes only the Statement.
        Connection c = Connections.getInstance().getConnection("IdeConnections#" + conn);
        try (Statement s = c.createStatement()) {
            s.execute("ALTER DATABASE CLOSE");
            s.execute("ALTER DATABASE " + mode);
            s.execute("ALTER DATABASE OPEN");
        }
    }
}
