/*
 * Tests the pluggable database and application root actions in a connection's Container Database
 * folder. Each test opens an action's dialog from a navigator path, sets its controls by id and
 * checks the SQL text that apply returns. connect builds the two folder paths once from the label
 * that connected() returns, and every test reads them. under() adds one child node to a folder
 * path, so an action can be started from a node instead of its folder. The assertions depend on
 * what the fixture's database holds, such as the single application root and the names each combo
 * offers.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Container Database folders of the SYSDBA connection: pluggable databases and application roots. */
class PluggableDatabasesTest {
    private static String[] pdbs;
    private static String[] roots;

    /**
     * Runs once before any test, so both paths are null until it has run.
     */
    @BeforeAll
    static void connect() {
        // The connection label is the root element of every navigator path built below.
        String conn = connected();
        pdbs = new String[] {conn, "Container Database", "Pluggable Databases"};
        roots = new String[] {conn, "Container Database", "Application Roots"};
    }

    /**
     * Copies the folder path into an array one element longer and puts the name in the last slot,
     * so the shared static array is left unchanged. For example, under(pdbs, "PDB1") gives {conn,
     * "Container Database", "Pluggable Databases", "PDB1"}.
     */
    private static String[] under(String[] folder, String name) {
        String[] path = java.util.Arrays.copyOf(folder, folder.length + 1);
        path[folder.length] = name;
        return path;
    }

    @Test
    void createAnApplicationRootWithConvertedFileNamesAndStorageLimits() {
        // Before the create, APP_ROOT is the only root in the folder.
        assertEquals(List.of("APP_ROOT"), listed(roots));
        JDialog d = openAction("Create Application Root...", "Create Application Root", roots);
        set(d, "PdbName", "SALES_APP");
        set(d, "AdminName", "app_admin");
        set(d, "AdminPass", "secret");
        set(d, "UNLIMITED_STORAGE", "false");
        set(d, "TOTAL_SIZE_Unlimited", "false");
        set(d, "TOTAL_SIZE_Size", "2");
        set(d, "TOTAL_SIZE_Unit", "GB");
        // The seed directory is converted to one named after the new container. The size 2 with
        // unit GB is written as MAXSIZE 2G, and only the total size was limited, so the shared
        // temp size stays UNLIMITED.
        assertTrue(apply(d).contains("CREATE PLUGGABLE DATABASE \"SALES_APP\" AS APPLICATION CONTAINER ADMIN USER \"app_admin\""
                                     + " IDENTIFIED BY \"secret\"\n"
                                     + "  FILE_NAME_CONVERT=('/u01/oradata/ORCL/pdbseed/', '/u01/oradata/ORCL/SALES_APP/')\n"
                                     + "  STORAGE (\n    MAXSIZE 2G\n    MAX_SHARED_TEMP_SIZE UNLIMITED\n  )\n  TEMPFILE REUSE"));
    }

    @Test
    void plugInAsACloneInPlaceOrAsACopyWithConvertedFileNames() {
        JDialog d = openAction("Plug In...", "Plug In Pluggable Database", pdbs);
        set(d, "PdbName", "PDB4");
        set(d, "AsClone", "true");
        set(d, "FileName", "/u01/app/PDB4.XML");
        set(d, "SourceConvert_type", "None");
        // AsClone adds AS CLONE, and the None convert type gives SOURCE_FILE_NAME_CONVERT=NONE.
        // PdbAction is left untouched here, and the script then carries NOCOPY.
        assertTrue(apply(d).contains("CREATE PLUGGABLE DATABASE \"PDB4\" AS CLONE USING '/u01/app/PDB4.XML'\n"
                                     + "  SOURCE_FILE_NAME_CONVERT=NONE\n  NOCOPY\n  STORAGE UNLIMITED TEMPFILE REUSE"));

        // A new dialog starts from its defaults, so AS CLONE from the first plug-in does not carry
        // over.
        d = openAction("Plug In...", "Plug In Pluggable Database", pdbs);
        set(d, "PdbName", "PDB5");
        set(d, "FileName", "/u01/app/PDB5.XML");
        // Emptying the first cell of the source-convert table leaves the script with no
        // SOURCE_FILE_NAME_CONVERT clause.
        setCell(d, "SourceConvert", 0, 0, "");
        set(d, "PdbAction", "COPY");
        // Column 1 holds the target directory; column 0 keeps the seed path. The pair then appears
        // in FILE_NAME_CONVERT, after the COPY chosen just above.
        setCell(d, "FileConvert", 0, 1, "/u02/oradata/PDB5/");
        assertTrue(apply(d).contains("CREATE PLUGGABLE DATABASE \"PDB5\" USING '/u01/app/PDB5.XML'\n  COPY\n"
                                     + "  FILE_NAME_CONVERT=('/u01/oradata/ORCL/pdbseed/', '/u02/oradata/PDB5/')\n"
                                     + "  STORAGE UNLIMITED TEMPFILE REUSE"));
    }

    @Test
    void unplugAnOpenPdbFromItsNodeAndAMountedOneFromTheFolder() {
        // Opened from PDB1's own node, so the name comes from the node and no PdbName is set.
        JDialog d = openAction("Unplug...", "Unplug Pluggable Database", under(pdbs, "PDB1"));
        set(d, "XmlFile", "/u01/app/PDB1.XML");
        // The XML path sits inside an EXECUTE IMMEDIATE literal, so its quotes are doubled. The
        // PDB is closed on all instances before the unplug, and dropped with its datafiles kept
        // afterwards.
        assertTrue(apply(d).contains("BEGIN\n    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"PDB1\" CLOSE IMMEDIATE INSTANCES=ALL';\n"
                                     + "    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"PDB1\" UNPLUG INTO ''/u01/app/PDB1.XML''';\n"
                                     + "    EXECUTE IMMEDIATE 'DROP PLUGGABLE DATABASE \"PDB1\" KEEP DATAFILES';\nEND;"));

        // Opened from the folder, the dialog needs a name chosen from the combo, which lists
        // application roots and application PDBs as well.
        d = openAction("Unplug...", "Unplug Pluggable Database", pdbs);
        assertEquals(List.of("PDB1", "PDB2", "PDB3", "APP_ROOT", "APP_PDB1"), items(d, "PdbName"));
        set(d, "PdbName", "PDB3");
        set(d, "XmlFile", "/u01/app/PDB3.XML");
        // For PDB3 the block starts straight with UNPLUG, with no CLOSE step as there was for
        // PDB1.
        assertTrue(apply(d).contains("BEGIN\n    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"PDB3\" UNPLUG INTO ''/u01/app/PDB3.XML''';\n"));
    }

    @Test
    void refreshARefreshableCloneAndSyncAnApplicationPdb() {
        // The steps run in this order: close the clone, switch the session into it, refresh,
        // switch back to CDB$ROOT, then reopen it read only.
        assertTrue(apply(openAction("Refresh...", "Refresh Pluggable Database", under(pdbs, "PDB2")))
                   .contains("BEGIN\n    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"PDB2\" CLOSE IMMEDIATE INSTANCES=ALL';\n"
                             + "    EXECUTE IMMEDIATE 'ALTER SESSION SET CONTAINER = PDB2';\n"
                             + "    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE PDB2 REFRESH';\n"
                             + "    EXECUTE IMMEDIATE 'ALTER SESSION SET CONTAINER = CDB$ROOT';\n"
                             + "    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE \"PDB2\" OPEN READ ONLY INSTANCES=ALL';\nEND;"));
        // Synchronize yields plain statements rather than an anonymous block. It still switches
        // into APP_PDB1 and back to CDB$ROOT around the SYNC.
        assertTrue(apply(openAction("Synchronize Applications...", "Synchronize Application PDB", under(pdbs, "APP_PDB1")))
                   .contains("ALTER SESSION SET CONTAINER = APP_PDB1\nALTER PLUGGABLE DATABASE APPLICATION ALL SYNC\n"
                             + "ALTER SESSION SET CONTAINER = CDB$ROOT"));
    }

    @Test
    void relocateOverADatabaseLinkIntoTheCdbAndIntoAnApplicationRoot() {
        // The link is set first, because the names asserted next are the ones offered for that
        // link.
        JDialog d = openAction("Relocate...", "Relocate Pluggable Database", pdbs);
        set(d, "dbLink", "CLOUD_LINK");
        // The combo begins with an empty entry before the names reachable over the link.
        assertEquals(List.of("", "PDB2", "SALES"), items(d, "PdbName"));
        set(d, "PdbName", "SALES");
        // the maximum that the range shows (parallel_max_servers) is a degree too
        set(d, "ParallelName", "80");
        set(d, "Online", "Maximum");
        set(d, "Open", "true");
        // Online set to Maximum gives AVAILABILITY MAX, and Open adds the OPEN READ WRITE
        // statement. The block has an empty line after BEGIN.
        assertTrue(apply(d).contains("BEGIN\n\n    EXECUTE IMMEDIATE 'CREATE PLUGGABLE DATABASE SALES FROM SALES@CLOUD_LINK"
                                     + " RELOCATE AVAILABILITY MAX PARALLEL 80';\n"
                                     + "    EXECUTE IMMEDIATE 'ALTER PLUGGABLE DATABASE SALES OPEN READ WRITE'; \nEND;"));

        // From an application root's node, only the application link is offered. The script
        // switches into APP_ROOT and creates the PDB AS APPLICATION CONTAINER. Open is not set
        // here, so no OPEN statement follows.
        d = openAction("Relocate...", "Relocate Pluggable Database", under(roots, "APP_ROOT"));
        assertEquals(List.of("APP_CLOUD_LINK"), items(d, "dbLink"));
        set(d, "dbLink", "APP_CLOUD_LINK");
        set(d, "PdbName", "PDB2");
        assertTrue(apply(d).contains("BEGIN\n\n    EXECUTE IMMEDIATE 'ALTER SESSION SET CONTAINER = APP_ROOT';\n"
                                     + "    EXECUTE IMMEDIATE 'CREATE PLUGGABLE DATABASE PDB2 AS APPLICATION CONTAINER"
                                     + " FROM PDB2@APP_CLOUD_LINK RELOCATE ';\n\nEND;"));
    }
}
