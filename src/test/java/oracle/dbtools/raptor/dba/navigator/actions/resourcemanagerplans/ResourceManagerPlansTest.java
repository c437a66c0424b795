/*
 * Tests the Resource Manager plan, directive and active-plan actions, reached from nodes under a
 * connection's Resource Manager folder. Each test opens a dialog, reads preloaded values with
 * text() or items(), sets controls by id and checks the PL/SQL or ALTER SYSTEM text that apply
 * returns. One test adds a pluggable database connection through pdb(). It checks that subplan
 * directives are refused there and that consumer group directives take shares instead of levels.
 * text() runs on the event thread by itself, while labelOf is called from inside onEdt.
 */
package oracle.dbtools.raptor.dba.navigator.actions.resourcemanagerplans;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.dba.navigator.Databases;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Resource Manager's plans, their directives and the active-plan settings, from the nodes' context menus. */
class ResourceManagerPlansTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void browseTheTree() {
        // The fixture's folders and plans, in the order the tree shows them.
        assertEquals(List.of("CDB Resource Plans", "Consumer Group Mappings", "Consumer Groups", "Plans", "Settings"),
                     listed(conn, "Resource Manager"));
        assertEquals(List.of("BATCH_SUBPLAN", "DAYTIME_PLAN", "DEFAULT_PLAN", "ORA$AUTOTASK"),
                     listed(conn, "Resource Manager", "Plans"));
        assertEquals(List.of("BATCH_SUBPLAN", "OLTP_GROUP", "OTHER_GROUPS"),
                     listed(conn, "Resource Manager", "Plans", "DAYTIME_PLAN", "Directives"));
    }

    @Test
    void createAndCreateLikeAPlan() {
        JDialog d = openAction("Create Plan...", "Create Plan", conn, "Resource Manager", "Plans");
        set(d, "PlanName", "NIGHT_PLAN");
        set(d, "Description", "Jobs' time");
        set(d, "ManagementMethod", "RATIO");
        // The apostrophe in the comment is doubled in the literal. A directive for OTHER_GROUPS is
        // added without being asked for, and the block ends by submitting the pending area.
        String db = apply(d);
        assertTrue(db.contains("DBMS_RESOURCE_MANAGER.CREATE_PLAN(\n        PLAN => 'NIGHT_PLAN',\n"
                               + "        COMMENT => 'Jobs'' time',\n        MGMT_MTH => 'RATIO');"));
        assertTrue(db.contains("GROUP_OR_SUBPLAN => 'OTHER_GROUPS'"));
        assertTrue(db.contains("DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\nEND;"));

        // the copy of a subplan directive ends with its last level, with no comma before the ')'
        d = openAction("Create Like...", "Create Plan", conn, "Resource Manager", "Plans", "DAYTIME_PLAN");
        // Create Like fills the form from DAYTIME_PLAN, including its description.
        assertEquals("Office hours: OLTP first", text(d, "Description"));
        set(d, "PlanName", "DAYTIME_COPY");
        db = apply(d);
        assertTrue(db.contains("GROUP_OR_SUBPLAN => 'BATCH_SUBPLAN',\n        COMMENT => '',\n        MGMT_P1 => 20,\n"));
        assertTrue(db.contains("MGMT_P8 => NULL);\n    DBMS_RESOURCE_MANAGER.CREATE_PLAN_DIRECTIVE(\n"
                               + "        PLAN => 'DAYTIME_COPY',\n        GROUP_OR_SUBPLAN => 'OLTP_GROUP',"));
        assertTrue(db.contains("SWITCH_GROUP => 'CANCEL_SQL',\n        SWITCH_TIME => 300,"));
        // Splitting on the call name gives one more piece than there are calls. For example, "a X
        // b X c X d" splits into 4 pieces, so 3 directives were copied. This count holds because
        // text follows the last call.
        assertEquals(3, db.split("CREATE_PLAN_DIRECTIVE").length - 1);
        assertFalse(db.contains(",\n);"));
    }

    @Test
    void aPlanNameWithASpaceIsRefused() {
        JDialog d = openAction("Create Plan...", "Create Plan", conn, "Resource Manager", "Plans");
        set(d, "PlanName", "NIGHT PLAN");
        // The Apply button is fetched on the event thread, and the refusal then shows as a message
        // over d.
        clickLater(onEdt(() -> button(d, "Apply")));
        assertEquals("The plan name must not contain spaces.", dismiss(waitForMessage(d)));
        // The refused dialog stays open, so cancel has to close it.
        assertTrue(onEdt(d::isShowing));
        cancel(d);
    }

    @Test
    void editDeleteActivateAndDeactivateAPlan() {
        JDialog d = openAction("Edit Plan...", "Edit Plan", conn, "Resource Manager", "Plans", "DAYTIME_PLAN");
        assertEquals("DAYTIME_PLAN", text(d, "PlanName"));
        set(d, "Description", "Office hours");
        // Edit keeps the loaded management method, EMPHASIS.
        assertTrue(apply(d).contains("DBMS_RESOURCE_MANAGER.UPDATE_PLAN(\n        PLAN => 'DAYTIME_PLAN',\n"
                                     + "        NEW_COMMENT => 'Office hours',\n        NEW_MGMT_MTH => 'EMPHASIS');"));

        assertTrue(apply(openAction("Delete Plan...", "Delete Plan", conn, "Resource Manager", "Plans", "BATCH_SUBPLAN"))
                   .contains("DBMS_RESOURCE_MANAGER.DELETE_PLAN_CASCADE(\n        PLAN => 'BATCH_SUBPLAN');"));
        assertTrue(apply(openAction("Activate Plan...", "Activate Plan", conn, "Resource Manager", "Plans", "DAYTIME_PLAN"))
                   .startsWith("ALTER SYSTEM SET\nRESOURCE_MANAGER_PLAN = 'DAYTIME_PLAN'"));
        // Deactivating sets the plan parameter to an empty string.
        assertTrue(apply(openAction("Deactivate Plan...", "Deactivate Plan", conn, "Resource Manager", "Plans", "DAYTIME_PLAN"))
                   .startsWith("ALTER SYSTEM SET\nRESOURCE_MANAGER_PLAN = ''"));
    }

    @Test
    void addEditAndRemoveDirectives() {
        String[] directives = {conn, "Resource Manager", "Plans", "DAYTIME_PLAN", "Directives"};
        JDialog d = openAction("Add Consumer Group Directive...", "Add Directive", directives);
        // For a consumer group directive the combo offers consumer groups.
        assertEquals(List.of("BATCH_GROUP", "DEFAULT_CONSUMER_GROUP", "LOW_GROUP", "ORA$AUTOTASK", "REPORTS_GROUP", "SYS_GROUP"),
                     items(d, "GroupOrSubplan"));
        set(d, "GroupOrSubplan", "REPORTS_GROUP");
        set(d, "Level2", "30");
        String db = apply(d);
        // Level1 was left empty and becomes NULL, while Level2 gives MGMT_P2 => 30.
        assertTrue(db.contains("CREATE_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_PLAN',\n"
                               + "        GROUP_OR_SUBPLAN => 'REPORTS_GROUP',\n"
                               + "        COMMENT => '',\n        MGMT_P1 => NULL,\n        MGMT_P2 => 30,"));
        // SWITCH_GROUP => 'CANCEL_SQL' appears although the test set no switch group.
        assertTrue(db.contains("SWITCH_GROUP => 'CANCEL_SQL',"));

        d = openAction("Add Subplan Directive...", "Add Directive", directives);
        // For a subplan directive it offers plans. Nothing is picked, yet the script names
        // DEFAULT_PLAN, the first item.
        assertEquals(List.of("DEFAULT_PLAN", "ORA$AUTOTASK"), items(d, "GroupOrSubplan"));
        set(d, "Level1", "10");
        db = apply(d);
        assertTrue(db.contains("GROUP_OR_SUBPLAN => 'DEFAULT_PLAN',\n        COMMENT => '',\n        MGMT_P1 => 10,"));
        // A subplan directive ends at MGMT_P8 and carries no session-pool parameters.
        assertTrue(db.contains("MGMT_P8 => NULL);") && !db.contains("ACTIVE_SESS_POOL_P1"));

        // the directive's values are loaded; an emptied field becomes NULL
        d = openAction("Edit Directive...", "Edit Directive", conn, "Resource Manager", "Plans", "DAYTIME_PLAN", "Directives",
                       "OLTP_GROUP");
        // The directive's parallel degree limit, 4, is loaded into the form.
        assertEquals("4", text(d, "MaxDegreeParallelism"));
        set(d, "Level1", "60");
        set(d, "MaxUndoSpace", "");
        db = apply(d);
        assertTrue(db.contains("UPDATE_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_PLAN',\n"
                               + "        GROUP_OR_SUBPLAN => 'OLTP_GROUP',\n"
                               + "        NEW_COMMENT => '',\n        NEW_MGMT_P1 => 60,\n        NEW_MGMT_P2 => NULL,"));
        // The untouched limit stays 4, and the emptied undo space becomes NULL.
        assertTrue(db.contains("NEW_PARALLEL_DEGREE_LIMIT_P1 => 4,") && db.contains("NEW_UNDO_POOL => NULL,"));
        assertTrue(db.contains("NEW_SWITCH_IO_REQS => 5000);"));

        assertTrue(apply(openAction("Remove Directive...", "Remove Directive", conn, "Resource Manager", "Plans", "DAYTIME_PLAN",
                                    "Directives", "BATCH_SUBPLAN"))
                   .contains("DELETE_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_PLAN',\n"
                             + "        GROUP_OR_SUBPLAN => 'BATCH_SUBPLAN');"));
    }

    @Test
    void inAPdbSubplansAreRefusedAndGroupsGetShares() {
        String pdb = pdb();
        String[] directives = {pdb, "Resource Manager", "Plans", "DAYTIME_PLAN", "Directives"};
        select(node(directives));
        clickLater(menuItem("Add Subplan Directive..."));
        // A subplan directive is refused in a pluggable database with an error dialog.
        assertEquals("This operation is not supported in a pluggable database.", dismiss(waitForDialog("Error")));

        JDialog d = openAction("Add Consumer Group Directive...", "Add Directive", directives);
        // In a pluggable database, the first level field is labelled as shares and the second
        // level field is absent.
        assertEquals("Shares:", onEdt(() -> labelOf(d, "Level1")));
        assertNull(find(d, "Level2"));
        set(d, "Level1", "5");
        // The 5 goes to SHARES, with no MGMT_P levels before the session-pool parameter.
        assertTrue(apply(d).contains("COMMENT => '',\n        SHARES => 5,\n        ACTIVE_SESS_POOL_P1 => NULL,"));
    }

    @Test
    void selectAndDeselectTheActivePlan() {
        String[] settings = {conn, "Resource Manager", "Settings", "Active Plan"};
        JDialog d = openAction("Select Active Plan...", "Select Active Plan", settings);
        // The plan active now, DEFAULT_PLAN, is shown for reference in both dialogs.
        assertEquals("DEFAULT_PLAN", text(d, "CurrentlyActive"));
        assertEquals(List.of("BATCH_SUBPLAN", "DAYTIME_CDB_PLAN", "DAYTIME_PLAN", "DEFAULT_CDB_PLAN"), items(d, "PlanName"));
        set(d, "PlanName", "DAYTIME_PLAN");
        assertTrue(apply(d).startsWith("ALTER SYSTEM SET\nRESOURCE_MANAGER_PLAN = 'DAYTIME_PLAN'"));

        d = openAction("Deselect Active Plan...", "Deselect Active Plan", settings);
        assertEquals("DEFAULT_PLAN", text(d, "CurrentlyActive"));
        assertTrue(apply(d).startsWith("ALTER SYSTEM SET\nRESOURCE_MANAGER_PLAN = ''"));
    }

    /** Adds the pluggable database's connection to the panel and returns its label. */
    private static String pdb() {
        // The connection is added on the event thread. The label returned is the part of its id
        // after '#', which tests use as their path root.
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#pdb1_admin"));
        return "pdb1_admin";
    }

    private static String text(Container d, String id) {
        // The control with the id must be a text component, or the cast fails.
        return onEdt(() -> ((JTextComponent) find(d, id)).getText());
    }

    /** The text of the label shown beside the control with the id. */
    private static String labelOf(Container d, String id) {
        // The label must be the sibling just before the control in the same parent. For a control
        // at index 4, component 3 is read.
        Component c = find(d, id);
        Container form = c.getParent();
        int i = java.util.Arrays.asList(form.getComponents()).indexOf(c);
        return ((javax.swing.JLabel) form.getComponent(i - 1)).getText();
    }



}
