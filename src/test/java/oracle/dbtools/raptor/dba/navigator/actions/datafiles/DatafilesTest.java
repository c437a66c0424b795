/*
 * Tests the Storage > Datafiles folder and the actions on its file nodes, which are named by full
 * path under DIR. open() builds a file node's path from the shared connection, and openAction
 * opens the action's dialog from it. apply then returns the generated SQL for checking. refusal()
 * covers an action that shows an error instead of a dialog; there the text from dbSince must hold
 * no ALTER.
 */
package oracle.dbtools.raptor.dba.navigator.actions.datafiles;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Storage > Datafiles: data files and temp files, named by their full paths, and their actions. */
class DatafilesTest {
    /**
     * Ends with a slash, so a bare file name is appended directly.
     */
    private static final String DIR = "/u01/oradata/ORCL/";
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    private static JDialog open(String action, String title, String file) {
        return openAction(action, title, conn, "Storage", "Datafiles", DIR + file);
    }

    @Test
    void theFolderListsDataAndTempFiles() {
        // Data and temp files are expected together in one list, in name order.
        assertEquals(List.of(DIR + "archive01.dbf", DIR + "history01.dbf", DIR + "legacy01.dbf", DIR + "sysaux01.dbf",
                             DIR + "system01.dbf", DIR + "temp01.dbf", DIR + "temp02.dbf", DIR + "undotbs01.dbf",
                             DIR + "users01.dbf", DIR + "users02.dbf"),
                     listed(conn, "Storage", "Datafiles"));
    }

    @Test
    void createDatafile() {
        JDialog d = openAction("Create Datafile...", "Create Datafile", conn, "Storage", "Datafiles");
        set(d, "Tablespace", "USERS");
        set(d, "FileName", "users03.dbf");
        set(d, "FileDirectory", DIR);
        set(d, "FileSize", "20");
        set(d, "FileSizeUnit", "M");
        // The size and unit fields join into SIZE 20M; with autoextend not set the file gets
        // AUTOEXTEND OFF.
        assertTrue(apply(d).contains("ALTER TABLESPACE \"USERS\"\nADD DATAFILE '" + DIR + "users03.dbf'\nSIZE 20M\nAUTOEXTEND OFF"));
    }

    @Test
    void createLikeATempfileCopiesItsTablespaceAndSizes() {
        JDialog d = open("Create Like...", "Create Datafile", "temp01.dbf");
        set(d, "FileName", "temp03.dbf");
        // Create Like from temp01.dbf keeps its TEMP tablespace, the TEMPFILE keyword and its size
        // and autoextend settings; only the file name changes.
        assertTrue(apply(d).contains("ALTER TABLESPACE \"TEMP\"\nADD TEMPFILE '" + DIR + "temp03.dbf'\nSIZE 32M\n"
                                     + "AUTOEXTEND ON NEXT 640K \nMAXSIZE 33554416K"));
    }

    @Test
    void editDatafile() {
        JDialog d = open("Edit Datafile...", "Edit Datafile", "users01.dbf");
        set(d, "FileSize", "50");
        // A resize and the file's existing autoextend setting come out as two statements.
        assertTrue(apply(d).contains("ALTER DATABASE DATAFILE '" + DIR + "users01.dbf'\nRESIZE 50M\n"
                                     + "ALTER DATABASE DATAFILE '" + DIR + "users01.dbf'\nAUTOEXTEND ON NEXT 1280K \nMAXSIZE 33554416K"));
    }

    @Test
    void anOfflineFileCannotBeEdited() {
        // Marked before the attempt so the check below sees anything sent by it.
        int mark = dbMark();
        assertEquals("The file is offline: it can neither be edited nor used as a template.",
                     refusal("Edit Datafile...", conn, "Storage", "Datafiles", DIR + "users02.dbf"));
        assertFalse(dbSince(mark).contains("ALTER"));
    }

    @Test
    void dropDatafile() {
        assertTrue(apply(open("Drop Datafile...", "Drop Datafile", "users02.dbf"))
                   .contains("ALTER TABLESPACE USERS\nDROP DATAFILE '" + DIR + "users02.dbf'"));
    }

    @Test
    void offlineAndOnline() {
        // A temp file is taken offline with the TEMPFILE keyword, a data file is brought online
        // with DATAFILE.
        assertTrue(apply(open("Take Offline...", "Take Datafile Offline", "temp02.dbf"))
                   .contains("ALTER DATABASE\nTEMPFILE '" + DIR + "temp02.dbf'\nOFFLINE"));
        assertTrue(apply(open("Place Online...", "Place Datafile Online", "users02.dbf"))
                   .contains("ALTER DATABASE\nDATAFILE '" + DIR + "users02.dbf'\nONLINE"));
    }

    /** Chooses the action on the node at the path; returns the error shown instead of its dialog, once dismissed. */
    private static String refusal(String action, String... path) {
        select(node(path));
        // clickLater leaves this thread free to wait for the Error dialog shown instead of the
        // action's own dialog.
        clickLater(menuItem(action));
        return dismiss(waitForDialog("Error"));
    }

}
