/*
 * Opens each Backup Settings dialog, checks the values it reads from the current configuration,
 * changes one or two and compares the result. RMAN dialogs are checked through the script saved to
 * a file in a per-test temporary directory, and SQL dialogs through the statements apply()
 * returns. The SQL*Plus switches go through restart(), which confirms the restart prompt and
 * returns the statements logged since a dbMark(). Each switched dialog is reopened to show the new
 * state.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RMAN Backup/Recovery > Backup Settings: each dialog shows the current settings; the RMAN ones save their script to
 * a file, the SQL ones run it; the archive log mode and flashback switches in their RMAN and SQL*Plus forms.
 */
class BackupSettingsTest {
    private static String conn;

    @TempDir
    Path dir;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    private static JDialog open(String action, String title) {
        return openAction(action, title, conn, "RMAN Backup/Recovery", "Backup Settings");
    }

    private String saved(JDialog d) {
        return saveRmanScript(d, dir.resolve("sqldev.rman"));
    }

    @Test
    void editBackupPolicies() {
        // The node lists the current settings, among them the control file autobackup.
        assertTrue(listed(conn, "RMAN Backup/Recovery", "Backup Settings").contains("CONTROLFILE AUTOBACKUP ON"));
        JDialog d = open("Edit Backup Policies...", "Edit Backup Policies");
        assertEquals("true", value(d, "AUTOBACKUP"));
        assertEquals("/u03/backup/ORCL/cf_%F", value(d, "AUTOBACKUP_DISK_LOCATION"));
        set(d, "BACKUP_OPTIMIZATION", "true");
        String script = script(d);
        // Unchanged settings are still written: autobackup and its format appear along with the
        // changed optimization.
        assertEquals("CONFIGURE CONTROLFILE AUTOBACKUP ON;\n"
                     + "CONFIGURE CONTROLFILE AUTOBACKUP FORMAT FOR DEVICE TYPE DISK TO '/u03/backup/ORCL/cf_%F';\n"
                     + "CONFIGURE BACKUP OPTIMIZATION ON;\n", script);
        // The script shown in the dialog must equal what is saved to the file.
        assertEquals(script, saved(d));
    }

    @Test
    void editRetentionPolicy() {
        JDialog d = open("Edit Retention Policy...", "Edit Retention Policy");
        assertEquals("Retain backups for a recovery window", value(d, "RETENTION_POLICY"));
        assertEquals("7", value(d, "RECOVERY_WINDOW_DAYS"));
        set(d, "RETENTION_POLICY", "Retain a number of redundant backups");
        // Switching to redundancy disables the recovery window days field.
        assertFalse(onEdt(() -> find(d, "RECOVERY_WINDOW_DAYS").isEnabled()));
        set(d, "REDUNDANCY_COUNT", "3");
        assertEquals("CONFIGURE RETENTION POLICY TO REDUNDANCY 3;\n", saved(d));
    }

    @Test
    void editArchivelogDeletionPolicy() {
        JDialog d = open("Edit Archivelog Deletion Policy...", "Edit Archivelog Deletion Policy");
        assertEquals("None", value(d, "ARCHIVELOG_DELETION_POLICY"));
        // The backup count stays disabled while the policy is None.
        assertFalse(onEdt(() -> find(d, "ARCHIVELOG_BACKUP_COUNT").isEnabled()));
        set(d, "ARCHIVELOG_DELETION_POLICY", "Delete after backed up to tape");
        set(d, "ARCHIVELOG_BACKUP_COUNT", "2");
        // Delete after backed up to tape with a count of 2 gives BACKED UP 2 TIMES TO DEVICE TYPE
        // 'SBT_TAPE'.
        assertEquals("CONFIGURE ARCHIVELOG DELETION POLICY TO BACKED UP 2 TIMES TO DEVICE TYPE 'SBT_TAPE';\n", saved(d));
    }

    @Test
    void editDiskDeviceSettings() {
        JDialog d = open("Edit Disk Device Settings...", "Edit Disk Device Settings");
        assertEquals("2", value(d, "DISK_PARALLELISM"));
        assertEquals("Compressed Backup Set", value(d, "DISK_BACKUP_TYPE"));
        set(d, "DISK_BACKUP_TYPE", "Image Copy");
        // Image Copy maps to BACKUP TYPE TO COPY, and the existing parallelism of 2 is kept.
        assertEquals("CONFIGURE DEVICE TYPE DISK BACKUP TYPE TO COPY PARALLELISM 2;\n"
                     + "CONFIGURE CHANNEL DEVICE TYPE DISK FORMAT '/u03/backup/ORCL/%U';\n", saved(d));
    }

    @Test
    void editTapeDeviceSettings() {
        JDialog d = open("Edit Tape Device Settings...", "Edit Tape Device Settings");
        // The tape dialog uses the disk field names for its backup type and parallelism.
        assertEquals("Backup Set", value(d, "DISK_BACKUP_TYPE"));
        set(d, "DISK_PARALLELISM", "4");
        assertEquals("CONFIGURE DEVICE TYPE 'SBT_TAPE' BACKUP TYPE TO BACKUPSET PARALLELISM 4;\n"
                     + "CONFIGURE CHANNEL DEVICE TYPE 'SBT_TAPE' PARMS 'SBT_LIBRARY=/u01/app/oracle/lib/libobk.so';\n",
                     saved(d));
    }

    @Test
    void editTapeBackupSetCopies() {
        JDialog d = open("Edit Tape Backup Set Settings...", "Edit Tape Backup Set Settings");
        assertEquals("2", value(d, "DATAFILE_COPIES"));
        set(d, "ARCHIVELOG_COPIES", "3");
        assertEquals("CONFIGURE DATAFILE BACKUP COPIES FOR DEVICE TYPE 'SBT_TAPE' TO 2;\n"
                     + "CONFIGURE ARCHIVELOG BACKUP COPIES FOR DEVICE TYPE 'SBT_TAPE' TO 3;\n", saved(d));
    }

    @Test
    void editCompressionAlgorithm() {
        JDialog d = open("Edit Compression Algorithm...", "Edit Compression Algorithm");
        assertEquals(List.of("BASIC", "HIGH", "LOW", "MEDIUM"), items(d, "COMPRESSION_ALGORITHM"));
        assertEquals("MEDIUM", value(d, "COMPRESSION_ALGORITHM"));
        // The release list offers DEFAULT and one numbered release.
        assertEquals(List.of("DEFAULT", "19.0.0.0.0"), items(d, "ALGORITHM_RELEASE"));
        set(d, "OPTIMIZE_FOR_LOAD", "false");
        assertEquals("CONFIGURE COMPRESSION ALGORITHM 'MEDIUM' AS OF RELEASE 'DEFAULT' OPTIMIZE FOR LOAD FALSE;\n", saved(d));
    }

    @Test
    void editMediaRecoverySettings() {
        JDialog d = open("Edit Media Recovery Settings...", "Edit Media Recovery Settings");
        assertEquals("%t_%s_%r.dbf", value(d, "LOG_ARCHIVE_FORMAT"));
        set(d, "SUPPLEMENTAL_LOG_DATA_MIN", "true");
        // apply returns one statement per line without semicolons, so consecutive statements are
        // matched across a newline.
        assertTrue(apply(d).contains("ALTER SYSTEM SET log_archive_format = \"%t_%s_%r.dbf\" SCOPE=SPFILE\n"
                                     + "ALTER DATABASE ADD SUPPLEMENTAL LOG DATA"));
    }

    @Test
    void editInstanceRecoverySettings() {
        JDialog d = open("Edit Instance Recovery Settings...", "Edit Instance Recovery Settings");
        assertEquals("300", value(d, "DESIRED_RECOVERY_TIME"));
        set(d, "SPFILE_ONLY", "true");
        // SPFILE_ONLY gives SCOPE=SPFILE rather than the SCOPE=BOTH seen in the recovery area
        // dialog.
        assertTrue(apply(d).contains("ALTER SYSTEM SET fast_start_mttr_target = 300 SCOPE=SPFILE"));
    }

    @Test
    void editFlashRecoveryArea() {
        JDialog d = open("Edit Flash Recovery Area...", "Edit Flash Recovery Area");
        assertEquals("/u03/fast_recovery_area", value(d, "FLASH_RECOVERY_FILE_DEST"));
        assertEquals("G", value(d, "FLASH_AREA_SIZEUnit"));
        // 10737418240 equals 10 × 1024 × 1024 × 1024, a size in G units written out in bytes.
        assertTrue(apply(d).contains("ALTER SYSTEM SET db_recovery_file_dest = \"/u03/fast_recovery_area\" SCOPE=BOTH\n"
                                     + "ALTER SYSTEM SET db_recovery_file_dest_size = 10737418240 SCOPE=BOTH\n"
                                     + "ALTER SYSTEM SET db_flashback_retention_target = 1440 SCOPE=BOTH"));
    }

    @Test
    void switchArchiveLogModeAndFlashbackRmanForms() {
        JDialog d = open("Switch Archive Log Mode (RMAN)...", "Switch Archive Log Mode");
        assertEquals("true", value(d, "ARCHIVELOG_MODE_ENABLED"));
        // The run type is disabled, and the script shuts down and mounts the database before the
        // SQL switch and opens it after.
        assertFalse(onEdt(() -> find(d, "RMANScriptProcessor/Type").isEnabled()));
        set(d, "ARCHIVELOG_MODE_ENABLED", "false");
        assertEquals("SHUTDOWN IMMEDIATE;\nSTARTUP MOUNT;\nSQL \"ALTER DATABASE NOARCHIVELOG\";\nALTER DATABASE OPEN;\n",
                     saved(d));

        JDialog f = open("Switch Flashback Database (RMAN)...", "Switch Flashback Database");
        set(f, "FLASHBACK_ON", "true");
        // The flashback switch wraps its statement in SQL "..." the same way.
        assertTrue(saved(f).contains("SQL \"ALTER DATABASE FLASHBACK ON\";\n"));
    }

    /** Applies a SQL*Plus-form switch, confirming the restart: returns the statements the database got. */
    private static String restart(JDialog d) {
        // Marks the statement log before Apply so only this dialog's statements are returned.
        int mark = dbMark();
        clickLater(onEdt(() -> button(d, "Apply")));
        // Apply first asks to confirm the restart; Yes lets it go ahead.
        press(waitForMessage(d), "Yes");
        // The log is read only after the dialog has closed.
        waitFor("the dialog to close", () -> !d.isShowing());
        return dbSince(mark);
    }

    @Test
    void switchArchiveLogModeSqlPlusFormRestartsTheInstance() {
        JDialog d = open("Switch Archive Log Mode (SQL*Plus)...", "Switch Archive Log Mode");
        set(d, "ARCHIVELOG_MODE_ENABLED", "false");
        // Lines beginning with -- binds are stripped first, so the shutdown, startup and
        // NOARCHIVELOG statements can be matched as one unbroken block.
        assertTrue(restart(d).replaceAll("(?m)^-- binds.*\n", "").contains(
            "SHUTDOWN IMMEDIATE\nALTER DATABASE CLOSE NORMAL\nALTER DATABASE DISMOUNT\nSHUTDOWN FINAL\nSTARTUP NO_RESTRICTION\n"
            + "ALTER DATABASE MOUNT\nALTER DATABASE NOARCHIVELOG\nALTER DATABASE OPEN"));
        JDialog again = open("Switch Archive Log Mode (SQL*Plus)...", "Switch Archive Log Mode");
        // Reopening shows the mode just switched off; switching it back on restores ARCHIVELOG for
        // other tests.
        assertEquals("false", value(again, "ARCHIVELOG_MODE_ENABLED"));
        set(again, "ARCHIVELOG_MODE_ENABLED", "true");
        assertTrue(restart(again).contains("ALTER DATABASE ARCHIVELOG"));
    }

    @Test
    void switchFlashbackSqlPlusForm() {
        JDialog d = open("Switch Flashback Database (SQL*Plus)...", "Switch Flashback Database");
        assertEquals("false", value(d, "FLASHBACK_ON"));
        set(d, "FLASHBACK_ON", "true");
        assertTrue(restart(d).contains("ALTER DATABASE MOUNT\nALTER DATABASE FLASHBACK ON\nALTER DATABASE OPEN"));
        JDialog again = open("Switch Flashback Database (SQL*Plus)...", "Switch Flashback Database");
        // The reopened dialog reads flashback as on, and is cancelled without changes.
        assertEquals("true", value(again, "FLASHBACK_ON"));
        cancel(again);
    }
}
