/*
 * Tests the Resource Manager's consumer group dialogs and the switch-privilege dialogs under a
 * group's Users and Roles nodes. Each dialog is opened from a navigator path with openAction and
 * filled by component name. apply returns the generated PL/SQL, which is matched against expected
 * DBMS_RESOURCE_MANAGER and DBMS_RESOURCE_MANAGER_PRIVS calls. The tests rely on the fixture's
 * groups (BATCH_GROUP, OLTP_GROUP, LOW_GROUP) and their grantees.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroups;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Resource Manager's consumer groups and who may switch to them, from the nodes' context menus. */
class ConsumerGroupsTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void createEditAndDeleteGroups() {
        JDialog d = openAction("Create Consumer Group...", "Create Consumer Group", conn, "Resource Manager", "Consumer Groups");
        // Left unchanged, the first policy, ROUND-ROBIN, is the one passed as CPU_MTH below.
        assertEquals(List.of("ROUND-ROBIN", "RUN-TO-COMPLETION"), items(d, "Policy"));
        set(d, "GroupName", "ETL_GROUP");
        set(d, "Description", "Loads' sessions");
        // The apostrophe in the description is doubled in the COMMENT literal.
        assertTrue(apply(d).contains("DBMS_RESOURCE_MANAGER.CREATE_CONSUMER_GROUP(\n        CONSUMER_GROUP => 'ETL_GROUP',\n"
                                     + "        COMMENT => 'Loads'' sessions',\n        CPU_MTH => 'ROUND-ROBIN');"));

        // Create Like from BATCH_GROUP copies its comment and policy; only the name is changed.
        d = openAction("Create Like...", "Create Consumer Group", conn, "Resource Manager", "Consumer Groups", "BATCH_GROUP");
        set(d, "GroupName", "BATCH2_GROUP");
        assertTrue(apply(d).contains("CONSUMER_GROUP => 'BATCH2_GROUP',\n        COMMENT => 'Nightly batch jobs',\n"
                                     + "        CPU_MTH => 'RUN-TO-COMPLETION');"));

        d = openAction("Edit Consumer Group...", "Edit Consumer Group", conn, "Resource Manager", "Consumer Groups",
                       "OLTP_GROUP");
        set(d, "Policy", "RUN-TO-COMPLETION");
        // Editing issues UPDATE with NEW_ arguments and carries the unchanged comment through.
        assertTrue(apply(d).contains("DBMS_RESOURCE_MANAGER.UPDATE_CONSUMER_GROUP(\n        CONSUMER_GROUP => 'OLTP_GROUP',\n"
                                     + "        NEW_COMMENT => 'Online users',\n        NEW_CPU_MTH => 'RUN-TO-COMPLETION');"));

        // Delete needs no field set before apply.
        assertTrue(apply(openAction("Delete Consumer Group...", "Delete Consumer Group", conn, "Resource Manager",
                                    "Consumer Groups", "LOW_GROUP"))
                   .contains("DBMS_RESOURCE_MANAGER.DELETE_CONSUMER_GROUP(\n        CONSUMER_GROUP => 'LOW_GROUP');"));
    }

    @Test
    void grantAndRevokeTheSwitchPrivilege() {
        String[] users = {conn, "Resource Manager", "Consumer Groups", "OLTP_GROUP", "Users"};
        String[] roles = {conn, "Resource Manager", "Consumer Groups", "OLTP_GROUP", "Roles"};
        // The Users and Roles nodes list who already holds the switch privilege on OLTP_GROUP.
        assertEquals(List.of("HR", "SCOTT"), listed(users));
        assertEquals(List.of("HR_APP"), listed(roles));

        JDialog d = openAction("Grant Switch Privilege...", "Grant Switch Privilege to User", users);
        // HR and SCOTT, who already hold the privilege, are not offered.
        assertEquals(List.of("APP_SHARD", "SYS", "SYSTEM"), items(d, "UserName"));
        set(d, "UserName", "APP_SHARD");
        set(d, "Admin", "true");
        // The grantee is double-quoted inside the string literal, and the Admin check box becomes
        // the third argument, TRUE.
        assertTrue(apply(d).startsWith("BEGIN\n    DBMS_RESOURCE_MANAGER_PRIVS.GRANT_SWITCH_CONSUMER_GROUP(\n"
                                       + "        '\"APP_SHARD\"',\n"
                                       + "        'OLTP_GROUP',\n        TRUE);\nEND;"));

        d = openAction("Revoke Switch Privilege...", "Revoke Switch Privilege from User", users);
        set(d, "UserName", "SCOTT");
        assertTrue(apply(d).contains("REVOKE_SWITCH_CONSUMER_GROUP(\n        '\"SCOTT\"',\n        'OLTP_GROUP');"));

        d = openAction("Grant Switch Privilege...", "Grant Switch Privilege to Role", roles);
        // HR_APP, already a grantee, is not offered; with Admin left unset the grant below passes
        // FALSE.
        assertFalse(items(d, "RoleName").contains("HR_APP"));
        set(d, "RoleName", "CONNECT");
        assertTrue(apply(d).contains("GRANT_SWITCH_CONSUMER_GROUP(\n        '\"CONNECT\"',\n        'OLTP_GROUP',\n"
                                     + "        FALSE);"));

        d = openAction("Revoke Switch Privilege...", "Revoke Switch Privilege from Role", roles);
        // Revoking offers only the current grantee, which apply uses without any field being set.
        assertEquals(List.of("HR_APP"), items(d, "RoleName"));
        assertTrue(apply(d).contains("REVOKE_SWITCH_CONSUMER_GROUP(\n        '\"HR_APP\"',\n        'OLTP_GROUP');"));
    }
}
