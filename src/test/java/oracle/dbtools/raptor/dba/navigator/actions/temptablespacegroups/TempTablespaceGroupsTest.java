/*
 * Checks the temporary tablespace group dialogs, where members are moved in or out with a shuttle
 * and each member change becomes its own ALTER TABLESPACE ... TABLESPACE GROUP statement. The
 * group becomes the database default only when the default box is ticked.
 */
package oracle.dbtools.raptor.dba.navigator.actions.temptablespacegroups;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The temporary tablespace groups, from the Storage folder's context menus: members moved with the shuttle. */
class TempTablespaceGroupsTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void createAGroupOfTempTablespaces() {
        JDialog d = openAction("Create Temporary Tablespace Group...", "Create Temporary Tablespace Group", conn, "Storage",
                               "Temporary Tablespace Groups");
        set(d, "name", "TEMP_GRP2");
        // Passing true moves TEMP and TEMP2 into the chosen side, giving one statement each, in
        // that order.
        move(d, "shuttle", true, "TEMP", "TEMP2");
        String db = apply(d);
        assertTrue(db.contains("ALTER TABLESPACE TEMP TABLESPACE GROUP TEMP_GRP2\nALTER TABLESPACE TEMP2 TABLESPACE GROUP TEMP_GRP2"));
        assertFalse(db.contains("DEFAULT TEMPORARY TABLESPACE"));
    }

    @Test
    void editMovesMembersAndMakesTheGroupTheDefault() {
        JDialog d = openAction("Edit Temporary Tablespace Group...", "Edit Temporary Tablespace Group", conn, "Storage",
                               "Temporary Tablespace Groups", "TEMP_GRP");
        // TEMP2 starts as the only member of TEMP_GRP.
        assertEquals(List.of("TEMP2"), chosen(d, "shuttle"));
        move(d, "shuttle", true, "TEMP");
        // TEMP2 is moved out, so it is assigned the empty group '' to leave TEMP_GRP.
        move(d, "shuttle", false, "TEMP2");
        set(d, "default", "true");
        assertTrue(apply(d).contains("ALTER TABLESPACE TEMP TABLESPACE GROUP TEMP_GRP\nALTER TABLESPACE TEMP2 TABLESPACE GROUP ''\n"
                + "ALTER DATABASE DEFAULT TEMPORARY TABLESPACE TEMP_GRP"));
    }
}
