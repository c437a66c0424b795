/*
 * Drives the tablespace set dialogs of a sharded catalog and checks their statements, which are
 * wrapped between enabling and disabling shard DDL for the session. Create and Create Like build a
 * USING TEMPLATE clause. Edit emits one ALTER per changed property and nothing for an unchanged
 * set. Drop keeps datafiles unless told otherwise. The last test uses a second connection whose
 * database is no shard catalog and expects an Error dialog in place of the create dialog.
 */
package oracle.dbtools.raptor.dba.navigator.actions.tablespacesets;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.dba.navigator.Databases;

/** The tablespace sets of the sharded catalog, from the Storage folder's context menus; shard DDL is disabled. */
class TablespaceSetsTest {
    /**
     * Expected prefix and suffix of apply's text around the shard statements; the preview from
     * script instead ends each statement with a semicolon, as the autoextend test shows.
     */
    private static final String ENABLE = "ALTER SESSION ENABLE SHARD DDL\n";
    private static final String DISABLE = "\nALTER SESSION DISABLE SHARD DDL";
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void createASetWithTemplateAndDefaults() {
        JDialog d = openAction("Create Tablespace Set...", "Create Tablespace Set", conn, "Storage", "Tablespace Sets");
        // The ShardSpace combo is filled from the catalog's shard spaces.
        assertEquals(List.of("SHARDSPACEORA", "SHSPC_GOLD"), items(d, "ShardSpace"));
        set(d, "SetName", "TSP_SET_NEW");
        set(d, "ShardSpace", "SHSPC_GOLD");
        set(d, "DataFile", "true");
        set(d, "Logging", "No Logging");
        set(d, "DefaultInmemory", "true");
        set(d, "DefaultInmemoryForService", "All");
        assertTrue(apply(d).contains(ENABLE + "CREATE TABLESPACE SET \"TSP_SET_NEW\"\n  IN SHARDSPACE \"SHSPC_GOLD\"\n"
                + "  USING TEMPLATE (\n    DATAFILE SIZE 100M\n    NOLOGGING\n    DEFAULT\n      INMEMORY\n"
                + "        DISTRIBUTE FOR SERVICE ALL\n  )" + DISABLE));
    }

    @Test
    void createLikeCopiesTheCatalogValues() {
        JDialog d = openAction("Create Like...", "Create Tablespace Set", conn, "Storage", "Tablespace Sets", "TSP_SET_GOLD");
        set(d, "SetName", "TSP_SET_SILVER");
        // Only the name is set; every template clause, down to NO DUPLICATE, is read from the
        // catalog values of TSP_SET_GOLD.
        assertTrue(apply(d).contains("CREATE TABLESPACE SET \"TSP_SET_SILVER\"\n  IN SHARDSPACE \"SHSPC_GOLD\"\n"
                + "  USING TEMPLATE (\n    DATAFILE SIZE 1G\n    BLOCKSIZE 8192\n    NOLOGGING\n"
                + "    ENCRYPTION USING 'AES128' ENCRYPT\n    ONLINE\n    SEGMENT SPACE MANAGEMENT AUTO\n"
                + "    EXTENT MANAGEMENT LOCAL UNIFORM 1M\n    FLASHBACK OFF\n    DEFAULT\n"
                + "      TABLE COMPRESS FOR OLTP\n      INDEX COMPRESS ADVANCED LOW\n      INMEMORY\n"
                + "        MEMCOMPRESS FOR QUERY LOW\n        PRIORITY HIGH\n        DISTRIBUTE AUTO FOR SERVICE DEFAULT\n"
                + "        NO DUPLICATE \n  )"));
    }

    @Test
    void editRenamesResizesAndChangesTheService() {
        JDialog d = openAction("Edit Tablespace Set...", "Edit Tablespace Set", conn, "Storage", "Tablespace Sets", "TSP_SET_GOLD");
        set(d, "SetName", "TSP_SET_PLATINUM");
        set(d, "FileSize", "3");
        set(d, "DefaultInmemoryForService", "All");
        // The rename comes first, so the resize and the INMEMORY change address the new name, and
        // the size 3 keeps the set's G unit, giving RESIZE 3G.
        assertTrue(apply(d).contains(ENABLE + "ALTER TABLESPACE SET \"TSP_SET_GOLD\" RENAME TO \"TSP_SET_PLATINUM\"\n"
                + "ALTER TABLESPACE SET \"TSP_SET_PLATINUM\" RESIZE 3G\n"
                + "ALTER TABLESPACE SET \"TSP_SET_PLATINUM\" DEFAULT\n      INMEMORY\n        DISTRIBUTE FOR SERVICE ALL" + DISABLE));
    }

    @Test
    void anUnchangedSetGivesNoScript() {
        JDialog d = openAction("Edit Tablespace Set...", "Edit Tablespace Set", conn, "Storage", "Tablespace Sets", "TSP_SET_1");
        // With nothing changed the preview is empty, and the dialog is cancelled rather than
        // applied.
        assertEquals("", script(d));
        cancel(d);
    }

    @Test
    void turningAutoextendOffNamesNoSizes() {
        JDialog d = openAction("Edit Tablespace Set...", "Edit Tablespace Set", conn, "Storage", "Tablespace Sets", "TSP_SET_1");
        set(d, "AutoExtend", "false");
        // Autoextend off takes no NEXT or MAXSIZE values, so the lone ALTER carries none.
        assertEquals("ALTER SESSION ENABLE SHARD DDL;\nALTER TABLESPACE SET \"TSP_SET_1\" AUTOEXTEND OFF;\nALTER SESSION DISABLE SHARD DDL",
                     script(d));
        cancel(d);
    }

    @Test
    void dropASet() {
        JDialog d = openAction("Drop Tablespace Set...", "Drop Tablespace Set", conn, "Storage", "Tablespace Sets", "TSP_SET_1");
        set(d, "IncludeContents", "true");
        set(d, "CascadeConstraints", "true");
        // Without IncludeDataFiles the drop says KEEP DATAFILES.
        assertTrue(apply(d).contains(ENABLE + "DROP TABLESPACE SET \"TSP_SET_1\"\n  INCLUDING CONTENTS KEEP DATAFILES\n"
                + "  CASCADE CONSTRAINTS" + DISABLE));
    }

    @Test
    void aDatabaseThatIsNoShardCatalogRefuses() {
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#pdb1_admin"));
        // The menu item is clicked with clickLater so this thread can wait for the Error dialog
        // and read its text when dismissing it.
        select(node("pdb1_admin", "Storage", "Tablespace Sets"));
        clickLater(menuItem("Create Tablespace Set..."));
        assertEquals("This database cannot create tablespace sets: it is not a shard catalog.",
                     dismiss(waitForDialog("Error")));
        // Scans every window on the event thread to show that no Create Tablespace Set dialog is
        // open after the error.
        assertFalse(onEdt(() -> List.of(Window.getWindows()).stream().anyMatch(
                w -> w.isShowing() && w instanceof JDialog && "Create Tablespace Set".equals(((JDialog) w).getTitle()))));
    }
}
