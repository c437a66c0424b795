/*
 * Exercises the actions on a single tablespace node and checks the SQL each dialog yields: adding
 * a file, dropping, read only and read write, offline and online, and extent management migration.
 * The open helper places every dialog on Storage > Tablespaces under the shared connection.
 * Several tests show the dialog choosing its statement from the tablespace's current state rather
 * than from its inputs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespace;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The actions on a tablespace node (Storage > Tablespaces), from its context menu. */
class TablespaceActionsTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    private static JDialog open(String action, String title, String tablespace) {
        return openAction(action, title, conn, "Storage", "Tablespaces", tablespace);
    }

    @Test
    void addDatafile() {
        JDialog d = open("Add Datafile...", "Add Datafile", "USERS");
        set(d, "FileName", "users03.dbf");
        set(d, "FileDirectory", "/u01/oradata/ORCL/");
        set(d, "FileSize", "10");
        set(d, "FileSizeUnit", "M");
        set(d, "AutoExtend", "true");
        assertTrue(apply(d).contains("ALTER TABLESPACE \"USERS\"\n    ADD DATAFILE '/u01/oradata/ORCL/users03.dbf'\n"
                                     + "    SIZE 10M\n    AUTOEXTEND ON NEXT 100K MAXSIZE UNLIMITED"));
    }

    @Test
    void aTemporaryTablespaceGetsATempfile() {
        // For the temporary TEMP the same dialog adds a TEMPFILE, and with no size set it falls
        // back to 100K.
        JDialog d = open("Add Datafile...", "Add Datafile", "TEMP");
        set(d, "FileName", "temp03.dbf");
        set(d, "FileDirectory", "/u01/oradata/ORCL/");
        assertTrue(apply(d).contains("ALTER TABLESPACE \"TEMP\"\n    ADD TEMPFILE '/u01/oradata/ORCL/temp03.dbf'\n    SIZE 100K"));
    }

    @Test
    void dropTablespace() {
        JDialog d = open("Drop Tablespace...", "Drop Tablespace", "USERS");
        set(d, "IncludeContents", "true");
        set(d, "IncludeDataFiles", "true");
        set(d, "CascadeConstraints", "true");
        assertTrue(apply(d).contains("DROP TABLESPACE \"USERS\"\n    INCLUDING CONTENTS AND DATAFILES\n     CASCADE CONSTRAINTS"));
        // Only IncludeDataFiles is set here, yet the clause still includes contents, because the
        // only form that drops datafiles also drops contents; no CASCADE appears.
        d = open("Drop Tablespace...", "Drop Tablespace", "ARCHIVE");
        set(d, "IncludeDataFiles", "true");
        assertTrue(apply(d).contains("DROP TABLESPACE \"ARCHIVE\"\n    INCLUDING CONTENTS AND DATAFILES"));
    }

    @Test
    void readOnlyAndReadWrite() {
        // One action serves both ways: the dialog title follows the tablespace's state, Read Only
        // for USERS and Read Write for ARCHIVE.
        assertTrue(apply(open("Read Only / Read Write...", "Read Only", "USERS")).contains("ALTER TABLESPACE \"USERS\" \n READ ONLY"));
        assertTrue(apply(open("Read Only / Read Write...", "Read Write", "ARCHIVE")).contains("ALTER TABLESPACE \"ARCHIVE\" \n READ WRITE"));
    }

    @Test
    void withNoChangeChosenNothingRuns() {
        JDialog d = open("Read Only / Read Write...", "Read Only", "USERS");
        set(d, "readonly", "false");
        assertEquals("", script(d));
        assertEquals("", apply(d));
    }

    @Test
    void offlineAndOnline() {
        JDialog d = open("Online / Offline...", "Take Tablespace Offline", "USERS");
        set(d, "action", "IMMEDIATE");
        assertTrue(apply(d).contains("ALTER TABLESPACE \"USERS\" \n OFFLINE\n IMMEDIATE"));
        assertTrue(apply(open("Online / Offline...", "Bring Tablespace Online", "HISTORY"))
                   .contains("ALTER TABLESPACE \"HISTORY\" \n ONLINE"));
    }

    @Test
    void migrateExtentManagement() {
        JDialog d = open("Migrate Extent Management...", "Migrate to Locally Managed Extents", "LEGACY");
        set(d, "FileNumber", "9");
        String call = "dbms_space_admin.tablespace_migrate_to_local(tablespace_name=>'LEGACY',relative_fno=>9)";
        // The preview uses the SQL*Plus exec form, while apply's text wraps the same call in an
        // anonymous block.
        assertEquals("exec " + call, script(d));
        assertTrue(apply(d).contains("BEGIN " + call + "; END;"));

        // Going back to dictionary management takes no file number, so only the tablespace name is
        // passed.
        d = open("Migrate Extent Management...", "Migrate to Dictionary-Managed Extents", "USERS");
        assertTrue(apply(d).contains("begin\n dbms_space_admin.tablespace_migrate_from_local(tablespace_name=>'USERS'); \nend;"));
    }
}
