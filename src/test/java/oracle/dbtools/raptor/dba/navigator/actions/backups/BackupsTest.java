/*
 * Lists the Backup Sets and Image Copies nodes, then saves the RMAN script of each crosscheck,
 * delete, validate and delete-all dialog to a file and compares its text. saved() builds the node
 * path and goes straight from opening the dialog to saving its script.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backups;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RMAN Backup/Recovery > Backup Sets and Image Copies: crosscheck, delete and validate; delete all expired or obsolete. */
class BackupsTest {
    /**
     * Image copy names as the Image Copies node lists them, in that order.
     */
    private static final String SYSTEM_COPY = "/u03/backup/ORCL/data_D-ORCL_I-1580236147_TS-SYSTEM_FNO-1_0b2ka8e1";
    private static final String USERS_COPY = "/u03/backup/ORCL/data_D-ORCL_I-1580236147_TS-USERS_FNO-7_0c2ka8f2";
    private static String conn;

    @TempDir
    Path dir;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /**
     * Puts the connection and RMAN Backup/Recovery in front of the given path: Image Copies plus a
     * copy name gives a four-element path.
     */
    private String saved(String action, String title, String... path) {
        String[] full = new String[path.length + 2];
        full[0] = conn;
        full[1] = "RMAN Backup/Recovery";
        System.arraycopy(path, 0, full, 2, path.length);
        return saveRmanScript(openAction(action, title, full), dir.resolve("sqldev.rman"));
    }

    @Test
    void crosscheckAnImageCopy() {
        assertEquals(List.of(SYSTEM_COPY, USERS_COPY), listed(conn, "RMAN Backup/Recovery", "Image Copies"));
        // Crosscheck and delete address a copy by number, while validate below uses its quoted
        // file name.
        assertEquals("CROSSCHECK DATAFILECOPY 3;", saved("Crosscheck...", "Crosscheck Image Copy", "Image Copies", SYSTEM_COPY));
    }

    @Test
    void deleteAnImageCopy() {
        assertEquals("DELETE NOPROMPT DATAFILECOPY 4;", saved("Delete...", "Delete Image Copy", "Image Copies", USERS_COPY));
    }

    @Test
    void validateAnImageCopy() {
        assertEquals("VALIDATE DATAFILECOPY '" + USERS_COPY + "';", saved("Validate...", "Validate", "Image Copies", USERS_COPY));
    }

    @Test
    void deleteABackupSet() {
        assertEquals(List.of("S12", "S13", "S14"), listed(conn, "RMAN Backup/Recovery", "Backup Sets"));
        JDialog d = openAction("Delete...", "Delete Backup Set", conn, "RMAN Backup/Recovery", "Backup Sets", "S13");
        // Node S13 maps to backup set 13, which the dialog shows as its object name.
        assertEquals("13", value(d, "ObjectName"));
        assertEquals("DELETE NOPROMPT BACKUPSET 13;", saveRmanScript(d, dir.resolve("delete.rman")));
    }

    @Test
    void validateABackupSet() {
        assertEquals("VALIDATE BACKUPSET 12;", saved("Validate...", "Validate", "Backup Sets", "S12"));
    }

    @Test
    void deleteAllExpired() {
        // Delete All Expired writes one command for backups and one for copies.
        assertEquals("DELETE NOPROMPT EXPIRED BACKUP;\nDELETE NOPROMPT EXPIRED COPY;",
                     saved("Delete All Expired...", "Delete All Expired", "Backup Sets"));
    }

    @Test
    void deleteAllObsolete() {
        assertEquals("DELETE NOPROMPT OBSOLETE;", saved("Delete All Obsolete...", "Delete All Obsolete", "Image Copies"));
    }

    @Test
    void savingWithNoFileIsRefused() {
        JDialog d = openAction("Delete All Obsolete...", "Delete All Obsolete", conn, "RMAN Backup/Recovery", "Backup Sets");
        set(d, "RMANScriptProcessor/Type", "Save to file");
        set(d, "RMANScriptProcessor/FilePath", "");
        clickLater(onEdt(() -> button(d, "Apply")));
        // An empty file path is refused on Apply; the dialog stays open and is cancelled.
        assertEquals("The script could not be saved.\n- No file was specified.", dismiss(waitForMessage(d)));
        cancel(d);
    }
}
