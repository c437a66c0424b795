/*
 * Exercises the rollback segment dialogs (create, create like, edit, drop, online and offline) and
 * checks the statements in the text that apply returns. The last test adds a second connection
 * whose database manages undo automatically and also edits SYSTEM. It uses refusal to check that
 * Apply only shows a message, that dbSince reports nothing after the mark taken before the click,
 * and that the dialog is then cancelled.
 */
package oracle.dbtools.raptor.dba.navigator.actions.rollbacksegments;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;


import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.dba.navigator.Databases;

/** The rollback segments of a database with manual undo management, from the Storage folder's context menus. */
class RollbackSegmentsTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void createAPublicSegment() {
        JDialog d = openAction("Create Rollback Segment...", "Create Rollback Segment", conn, "Storage", "Rollback Segments");
        set(d, "SegmentName", "RBS03");
        set(d, "Tablespace", "LEGACY");
        set(d, "Public", "true");
        // With only the name, tablespace and Public set, the storage clause carries the dialog's
        // defaults: 100K initial, 1000K next, no optimal size, 10 min extents and unlimited max.
        assertTrue(apply(d).contains("CREATE PUBLIC ROLLBACK SEGMENT \"RBS03\"\nTABLESPACE \"LEGACY\"\nSTORAGE\n(\n"
                + "    INITIAL 100K\n    NEXT 1000K\n    OPTIMAL NULL\n    MINEXTENTS 10\n    MAXEXTENTS UNLIMITED\n)"));
    }

    @Test
    void createLikeCopiesTheStorageAndOptimalSize() {
        JDialog d = openAction("Create Like...", "Create Rollback Segment", conn, "Storage", "Rollback Segments", "RBS01");
        set(d, "SegmentName", "RBS04");
        // Only the name changes, yet PUBLIC, the LEGACY tablespace and every storage value,
        // including OPTIMAL 4M, come from RBS01.
        assertTrue(apply(d).contains("CREATE PUBLIC ROLLBACK SEGMENT \"RBS04\"\nTABLESPACE \"LEGACY\"\nSTORAGE\n(\n"
                + "    INITIAL 1M\n    NEXT 1M\n    OPTIMAL 4M\n    MINEXTENTS 2\n    MAXEXTENTS 100\n)"));
    }

    @Test
    void editChangesTheStorageButNotMinExtents() {
        JDialog d = openAction("Edit Rollback Segment...", "Edit Rollback Segment", conn, "Storage", "Rollback Segments", "RBS02");
        set(d, "MaxExtents", "80");
        // The ALTER lists NEXT, OPTIMAL and MAXEXTENTS but neither INITIAL nor MINEXTENTS, which
        // this dialog leaves out of an existing segment's STORAGE clause.
        assertTrue(apply(d).contains("ALTER ROLLBACK SEGMENT \"RBS02\"\nSTORAGE\n(\n    NEXT 512K\n    OPTIMAL NULL\n"
                + "    MAXEXTENTS 80\n)"));
    }

    @Test
    void dropOnlineAndOffline() {
        assertTrue(apply(openAction("Drop Rollback Segment...", "Drop Rollback Segment", conn, "Storage", "Rollback Segments", "RBS02"))
                   .contains("DROP ROLLBACK SEGMENT \"RBS02\""));
        assertTrue(apply(openAction("Place Online...", "Place Rollback Segment Online", conn, "Storage", "Rollback Segments", "RBS02"))
                   .contains("ALTER ROLLBACK SEGMENT \"RBS02\"\nONLINE"));
        assertTrue(apply(openAction("Take Offline...", "Take Rollback Segment Offline", conn, "Storage", "Rollback Segments", "RBS01"))
                   .contains("ALTER ROLLBACK SEGMENT \"RBS01\"\nOFFLINE"));
    }

    @Test
    void automaticUndoAndSystemManagedExtentsAreRefused() {
        // The connection is registered on the event thread before its name is used as the first
        // step of the node path below.
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#pdb1_admin"));
        JDialog d = openAction("Create Rollback Segment...", "Create Rollback Segment", "pdb1_admin", "Storage", "Rollback Segments");
        assertNotNull(find(d, "Warning"));
        assertTrue(refusal(d).startsWith("The database manages undo automatically"));

        d = openAction("Edit Rollback Segment...", "Edit Rollback Segment", conn, "Storage", "Rollback Segments", "SYSTEM");
        assertTrue(refusal(d).startsWith("The storage of this rollback segment cannot be changed"));
    }

    /** Presses Apply, which must refuse: returns the refusal's message; nothing ran, and the dialog is cancelled. */
    private static String refusal(JDialog d) {
        int mark = dbMark();
        // The button is looked up on the event thread and clicked with clickLater, so this thread
        // is free to wait for the message that Apply raises.
        clickLater(onEdt(() -> button(d, "Apply")));
        String message = dismiss(waitForMessage(d));
        assertEquals("", dbSince(mark));
        cancel(d);
        return message;
    }

}
