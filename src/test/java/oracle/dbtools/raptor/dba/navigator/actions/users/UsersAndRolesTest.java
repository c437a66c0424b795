/*
 * Browses the DBA tree's Security folder and drives the user and role dialogs, checking the SQL
 * for create, edit, drop, lock, unlock, expire, grant and revoke. The grant dialogs offer only the
 * roles and privileges the grantee lacks. A role grant to a user also rewrites that user's default
 * roles. The drop of APP_SHARD is wrapped in shard DDL. The last test reaches the generic object
 * dialogs from Storage > Tablespaces, where a free clause follows the name.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The DBA tree's Security folder and the user and role actions, from the nodes' context menus. */
class UsersAndRolesTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void browseTheTree() {
        // listed(conn) gives the top-level categories, and the message shows them if the
        // containsAll check fails.
        List<String> categories = listed(conn);
        assertTrue(categories.containsAll(List.of("Database Configuration", "Security", "Storage")), categories.toString());
        // Comparing with a sorted copy proves the categories are already in order.
        assertEquals(categories.stream().sorted().toList(), categories);
        assertEquals(List.of("Audit Settings", "Roles", "Users"), listed(conn, "Security"));
        assertEquals(List.of("APP_SHARD", "HR", "SCOTT", "SYS", "SYSTEM"), listed(conn, "Security", "Users"));
        assertEquals(List.of("CONNECT", "DBA", "HR_APP", "RESOURCE", "SELECT_CATALOG_ROLE"), listed(conn, "Security", "Roles"));
        // HR's Granted Roles child lists CONNECT and RESOURCE, which later tests rely on to filter
        // the grant list and to revoke CONNECT.
        assertEquals(List.of("CONNECT", "RESOURCE"), listed(conn, "Security", "Users", "HR", "Granted Roles"));
    }

    @Test
    void createAndEditUsersAndRoles() {
        JDialog d = openAction("Create User...", "Create User", conn, "Security", "Users");
        set(d, "Name", "NEWUSER");
        set(d, "Password", "secret");
        assertTrue(apply(d).contains("CREATE USER \"NEWUSER\" IDENTIFIED BY \"secret\""));

        d = openAction("Edit User...", "Edit User", conn, "Security", "Users", "HR");
        set(d, "Password", "changed");
        assertTrue(apply(d).contains("ALTER USER \"HR\" IDENTIFIED BY \"changed\""));

        d = openAction("Create Role...", "Create Role", conn, "Security", "Roles");
        set(d, "Name", "AUDITOR");
        assertTrue(apply(d).contains("CREATE ROLE \"AUDITOR\" NOT IDENTIFIED"));

        d = openAction("Edit Role...", "Edit Role", conn, "Security", "Roles", "HR_APP");
        set(d, "Password", "pw");
        assertTrue(apply(d).contains("ALTER ROLE \"HR_APP\" IDENTIFIED BY \"pw\""));
    }

    @Test
    void dropUserAndRole() {
        JDialog d = openAction("Drop User...", "Drop User", conn, "Security", "Users", "HR");
        // The preview for HR has no shard DDL around it, unlike APP_SHARD below.
        assertEquals("DROP USER \"HR\" CASCADE", script(d));
        assertTrue(apply(d).contains("DROP USER \"HR\" CASCADE"));

        d = openAction("Drop Role...", "Drop Role", conn, "Security", "Roles", "HR_APP");
        assertTrue(apply(d).contains("DROP ROLE \"HR_APP\""));
    }

    @Test
    void droppingAShardedUserWrapsTheScriptInShardDdl() {
        JDialog d = openAction("Drop User...", "Drop User", conn, "Security", "Users", "APP_SHARD");
        assertTrue(apply(d).contains("ALTER SESSION ENABLE SHARD DDL\nDROP USER \"APP_SHARD\" CASCADE\n"
                                     + "ALTER SESSION DISABLE SHARD DDL"));
    }

    @Test
    void lockUnlockAndExpire() {
        assertTrue(apply(openAction("Lock User...", "Lock User", conn, "Security", "Users", "HR"))
                   .contains("ALTER USER \"HR\" ACCOUNT LOCK"));
        assertTrue(apply(openAction("Unlock User...", "Unlock User", conn, "Security", "Users", "SCOTT"))
                   .contains("ALTER USER \"SCOTT\" ACCOUNT UNLOCK"));
        assertTrue(apply(openAction("Expire Password...", "Expire Password", conn, "Security", "Users", "HR"))
                   .contains("ALTER USER \"HR\" PASSWORD EXPIRE"));
    }

    @Test
    void grantRolesAndPrivileges() {
        JDialog d = openAction("Grant Role...", "Grant Role", conn, "Security", "Users", "HR");
        // Of the five roles, CONNECT and RESOURCE are left out because HR already holds them.
        assertEquals(List.of("DBA", "HR_APP", "SELECT_CATALOG_ROLE"), items(d, "RoleName"));
        set(d, "RoleName", "HR_APP");
        set(d, "Admin", "true");
        // Ticking Admin adds WITH ADMIN OPTION, and the user's DEFAULT ROLE list is rewritten with
        // the new role followed by the roles HR already had.
        assertTrue(apply(d).contains("GRANT \"HR_APP\" TO \"HR\"\nWITH ADMIN OPTION\n"
                                     + "ALTER USER \"HR\"\nDEFAULT ROLE \"HR_APP\", \"CONNECT\", \"RESOURCE\""));

        d = openAction("Grant Role...", "Grant Role", conn, "Security", "Roles", "HR_APP");
        // A role is not offered to itself.
        assertFalse(items(d, "RoleName").contains("HR_APP"));
        set(d, "RoleName", "RESOURCE");
        assertTrue(apply(d).contains("GRANT \"RESOURCE\" TO \"HR_APP\""));

        d = openAction("Grant System Privilege...", "Grant System Privilege", conn, "Security", "Users", "HR");
        // CREATE TABLE is missing for HR because HR already holds it, as its System Privileges
        // node in the revoke test shows, while HR_APP may still be granted it.
        assertFalse(items(d, "PrivName").contains("CREATE TABLE"));
        set(d, "PrivName", "CREATE VIEW");
        assertTrue(apply(d).contains("GRANT CREATE VIEW TO \"HR\""));

        d = openAction("Grant System Privilege...", "Grant System Privilege", conn, "Security", "Roles", "HR_APP");
        set(d, "PrivName", "CREATE TABLE");
        set(d, "Admin", "true");
        assertTrue(apply(d).contains("GRANT CREATE TABLE TO \"HR_APP\"\nWITH ADMIN OPTION"));
    }

    @Test
    void aUserWithNoDefaultRoleGetsDefaultRoleNone() {
        JDialog d = openAction("Grant Role...", "Grant Role", conn, "Security", "Users", "APP_SHARD");
        set(d, "RoleName", "CONNECT");
        set(d, "Default", "false");
        // APP_SHARD has no default role, so unticking Default leaves the list empty and the script
        // ends with DEFAULT ROLE NONE; the dialog is cancelled so nothing is granted.
        assertTrue(script(d).endsWith("DEFAULT ROLE NONE"));
        cancel(d);
    }

    @Test
    void revokeRolesAndPrivileges() {
        // Each revoke opens on a grant node under the grantee's Granted Roles or System Privileges
        // child, and the grantee comes from the parent node.
        assertTrue(apply(openAction("Revoke Role...", "Revoke Role", conn, "Security", "Users", "HR", "Granted Roles", "CONNECT"))
                   .contains("REVOKE \"CONNECT\"\nFROM \"HR\""));
        assertTrue(apply(openAction("Revoke System Privilege...", "Revoke System Privilege", conn, "Security", "Users", "HR",
                                    "System Privileges", "CREATE TABLE"))
                   .contains("REVOKE CREATE TABLE\nFROM \"HR\""));
        assertTrue(apply(openAction("Revoke Role...", "Revoke Role", conn, "Security", "Roles", "HR_APP", "Granted Roles",
                                    "CONNECT"))
                   .contains("REVOKE \"CONNECT\"\nFROM \"HR_APP\""));
        assertTrue(apply(openAction("Revoke System Privilege...", "Revoke System Privilege", conn, "Security", "Roles", "HR_APP",
                                    "System Privileges", "CREATE VIEW"))
                   .contains("REVOKE CREATE VIEW\nFROM \"HR_APP\""));
    }

    @Test
    void genericCreateAndEditOpenTheObjectDialogs() {
        // The generic dialog's title uses the upper-case object type, and the Clause text is
        // appended after the quoted name exactly as typed.
        JDialog d = openAction("Create Tablespace...", "Create TABLESPACE", conn, "Storage", "Tablespaces");
        set(d, "Name", "APPDATA");
        set(d, "Clause", "DATAFILE 'appdata01.dbf' SIZE 10M");
        assertTrue(apply(d).contains("CREATE TABLESPACE \"APPDATA\" DATAFILE 'appdata01.dbf' SIZE 10M"));

        d = openAction("Edit Tablespace...", "Edit TABLESPACE", conn, "Storage", "Tablespaces", "USERS");
        set(d, "Clause", "ADD DATAFILE 'users02.dbf' SIZE 10M");
        assertTrue(apply(d).contains("ALTER TABLESPACE \"USERS\" ADD DATAFILE 'users02.dbf' SIZE 10M"));
    }
}
