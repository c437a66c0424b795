/*
 * Tests the Resource Manager's CDB plan dialogs and the directives under a plan, opened with
 * openAction from navigator paths. Most checks run against DAYTIME_CDB_PLAN, whose node path is
 * built once after connecting. under() extends that path to reach the plan's directive folders and
 * nodes. Each test sets named fields, applies, and compares the generated DBMS_RESOURCE_MANAGER
 * calls or ALTER SYSTEM statement with exact expected text, including values carried over from the
 * fixture's existing directives.
 */
package oracle.dbtools.raptor.dba.navigator.actions.containerrmplans;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Resource Manager's CDB plans and their PDB, default and autotask directives, from the nodes' context menus. */
class CdbResourcePlansTest {
    private static String conn;
    private static String[] daytime;

    @BeforeAll
    static void connect() {
        conn = connected();
        // Built after connecting because the path starts with the connection name.
        daytime = new String[] {conn, "Resource Manager", "CDB Resource Plans", "DAYTIME_CDB_PLAN"};
    }

    /**
     * Returns a new array: copyOf pads daytime with nulls to the full length and arraycopy fills
     * them, e.g. under("PDB Directives", "PDB2") gives conn, "Resource Manager", "CDB Resource
     * Plans", "DAYTIME_CDB_PLAN", "PDB Directives", "PDB2"; daytime itself is left unchanged.
     */
    private static String[] under(String... more) {
        String[] path = java.util.Arrays.copyOf(daytime, daytime.length + more.length);
        System.arraycopy(more, 0, path, daytime.length, more.length);
        return path;
    }

    @Test
    void createAndCreateLikeACdbPlan() {
        JDialog d = openAction("Create CDB Plan...", "Create Plan", conn, "Resource Manager", "CDB Resource Plans");
        set(d, "PlanName", "NIGHT_CDB_PLAN");
        set(d, "Description", "Batch's night");
        // A plan is created inside a pending area: clear, create, the CREATE_CDB_PLAN call,
        // validate, then submit; the comment's apostrophe is doubled.
        assertTrue(apply(d).startsWith("BEGIN\n    DBMS_RESOURCE_MANAGER.CLEAR_PENDING_AREA();\n"
                                       + "    DBMS_RESOURCE_MANAGER.CREATE_PENDING_AREA();\n"
                                       + "    DBMS_RESOURCE_MANAGER.CREATE_CDB_PLAN(\n        PLAN => 'NIGHT_CDB_PLAN',\n"
                                       + "        COMMENT => 'Batch''s night');\n"
                                       + "    DBMS_RESOURCE_MANAGER.VALIDATE_PENDING_AREA();\n"
                                       + "    DBMS_RESOURCE_MANAGER.SUBMIT_PENDING_AREA();\nEND;"));

        d = openAction("Create Like...", "Create Plan", daytime);
        set(d, "PlanName", "DAYTIME_CDB_COPY");
        // Create Like copies the source plan's directives: the autotask and default directives are
        // updated on the new plan, and each PDB directive, PDB2 and PDB1, is created.
        String db = apply(d);
        assertTrue(db.contains("UPDATE_CDB_AUTOTASK_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_COPY',\n"
                               + "        NEW_SHARES => null,\n"
                               + "        NEW_UTILIZATION_LIMIT => 60,"));
        assertTrue(db.contains("UPDATE_CDB_DEFAULT_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_COPY',\n        NEW_SHARES => 1,"));
        assertTrue(db.contains("CREATE_CDB_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_COPY',\n"
                               + "        PLUGGABLE_DATABASE => 'PDB2',\n"
                               + "        COMMENT => '',\n        SHARES => 1,\n        UTILIZATION_LIMIT => 50,"));
        assertTrue(db.contains("PLUGGABLE_DATABASE => 'PDB1',"));
    }

    @Test
    void editDeleteActivateAndDeactivateACdbPlan() {
        JDialog d = openAction("Edit CDB Plan...", "Edit Plan", daytime);
        set(d, "Description", "Office hours");
        assertTrue(apply(d).contains("DBMS_RESOURCE_MANAGER.UPDATE_CDB_PLAN(\n        PLAN => 'DAYTIME_CDB_PLAN',\n"
                                     + "        NEW_COMMENT => 'Office hours');"));
        // Delete, Activate and Deactivate need no field set before apply.
        assertTrue(apply(openAction("Delete CDB Plan...", "Delete Plan", daytime))
                   .contains("DBMS_RESOURCE_MANAGER.DELETE_CDB_PLAN(\n        PLAN => 'DAYTIME_CDB_PLAN');"));
        assertTrue(apply(openAction("Activate Plan...", "Activate Plan", daytime))
                   .startsWith("ALTER SYSTEM SET\nRESOURCE_MANAGER_PLAN = 'DAYTIME_CDB_PLAN'"));
        // Deactivating sets the plan parameter to an empty name.
        assertTrue(apply(openAction("Deactivate Plan...", "Deactivate Plan", daytime))
                   .startsWith("ALTER SYSTEM SET\nRESOURCE_MANAGER_PLAN = ''"));
    }

    @Test
    void addEditAndRemovePdbDirectives() {
        assertEquals(List.of("PDB1", "PDB2"), listed(under("PDB Directives")));
        JDialog d = openAction("Add PDB Directive...", "Add Directive", under("PDB Directives"));
        // Every PDB is offered, including PDB1 and PDB2, which already have directives.
        assertEquals(List.of("PDB1", "PDB2", "PDB3"), items(d, "PDBName"));
        set(d, "PDBName", "PDB3");
        set(d, "Shares", "2");
        set(d, "ParallelServerLimit", "");
        // limits left unset (-1) or emptied are passed as NULL
        assertTrue(apply(d).contains("CREATE_CDB_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_PLAN',\n"
                                     + "        PLUGGABLE_DATABASE => 'PDB3',\n"
                                     + "        SHARES => 2,\n        UTILIZATION_LIMIT => NULL,\n"
                                     + "        PARALLEL_SERVER_LIMIT => NULL);"));

        // Only the utilization limit changes; the shares and parallel limit are carried over from
        // PDB2's directive.
        d = openAction("Edit Directive...", "Edit Directive", under("PDB Directives", "PDB2"));
        set(d, "UtilizationLimit", "70");
        assertTrue(apply(d).contains("UPDATE_CDB_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_PLAN',\n"
                                     + "        PLUGGABLE_DATABASE => 'PDB2',\n"
                                     + "        NEW_SHARES => 1,\n        NEW_UTILIZATION_LIMIT => 70,\n"
                                     + "        NEW_PARALLEL_SERVER_LIMIT => 50);"));

        assertTrue(apply(openAction("Remove Directive...", "Remove Directive", under("PDB Directives", "PDB1")))
                   .contains("DELETE_CDB_PLAN_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_PLAN',\n"
                             + "        PLUGGABLE_DATABASE => 'PDB1');"));
    }

    @Test
    void editTheDefaultAndAutotaskDirectivesOfThePlan() {
        // The default directive is reached through its single child node.
        JDialog d = openAction("Edit Default Directive...", "Edit Default PDB Directive",
                               under("Default PDB Directive", "ORA$DEFAULT_PDB_DIRECTIVE"));
        set(d, "Shares", "2");
        // The unchanged limits, 80 and 80, are passed along with the new shares.
        assertTrue(apply(d).contains("UPDATE_CDB_DEFAULT_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_PLAN',\n"
                                     + "        NEW_SHARES => 2,\n"
                                     + "        NEW_UTILIZATION_LIMIT => 80,\n        NEW_PARALLEL_SERVER_LIMIT => 80);"));

        // The autotask directive's shares stay NULL while its utilization limit changes.
        d = openAction("Edit Autotask Directive...", "Edit Autotask Directive", under("Autotask Directive", "ORA$AUTOTASK"));
        set(d, "UtilizationLimit", "40");
        assertTrue(apply(d).contains("UPDATE_CDB_AUTOTASK_DIRECTIVE(\n        PLAN => 'DAYTIME_CDB_PLAN',\n"
                                     + "        NEW_SHARES => NULL,\n"
                                     + "        NEW_UTILIZATION_LIMIT => 40,\n        NEW_PARALLEL_SERVER_LIMIT => 60);"));
    }
}
