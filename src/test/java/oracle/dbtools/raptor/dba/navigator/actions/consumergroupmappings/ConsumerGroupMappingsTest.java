/*
 * Tests the Resource Manager's consumer group mapping dialogs, each opened with openAction from a
 * navigator node. A test sets or moves values by component name and calls apply, which returns the
 * PL/SQL text. That text is then checked for DBMS_RESOURCE_MANAGER calls. oracleUser is the node
 * path to the ORACLE_USER attribute, built once after connecting and shared by three of the tests.
 */
package oracle.dbtools.raptor.dba.navigator.actions.consumergroupmappings;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Resource Manager's session attribute mappings and their priorities, from the nodes' context menus. */
class ConsumerGroupMappingsTest {
    private static String conn;
    private static String[] oracleUser;

    @BeforeAll
    static void connect() {
        conn = connected();
        // Built here rather than in the field initializer because it needs the connection name.
        oracleUser = new String[] {conn, "Resource Manager", "Consumer Group Mappings", "ORACLE_USER"};
    }

    @Test
    void addAMapping() {
        // The folder's attribute nodes are expected in this exact order.
        assertEquals(List.of("SERVICE_MODULE_ACTION", "SERVICE_MODULE", "MODULE_NAME_ACTION", "MODULE_NAME", "SERVICE_NAME",
                             "ORACLE_USER", "CLIENT_PROGRAM", "CLIENT_OS_USER", "CLIENT_MACHINE", "CLIENT_ID"),
                     listed(conn, "Resource Manager", "Consumer Group Mappings"));
        JDialog d = openAction("Add Mapping...", "Add Consumer Group Mapping", oracleUser);
        // Existing users are offered; the test then enters a value with an apostrophe that is not
        // among them.
        assertEquals(List.of("APP_SHARD", "HR", "SCOTT", "SYS", "SYSTEM"), items(d, "AttribValue"));
        set(d, "AttribValue", "O'NEIL");
        set(d, "ConsumerGroup", "LOW_GROUP");
        // The apostrophe is doubled inside the SQL string literal.
        assertTrue(apply(d).contains("DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING(\n        'ORACLE_USER',\n"
                                     + "        'O''NEIL',\n        'LOW_GROUP');"));
    }

    @Test
    void editTheMappingsOfAGroup() {
        JDialog d = openAction("Edit Mappings...", "Edit Consumer Group Mappings", oracleUser);
        set(d, "GROUP", "OLTP_GROUP");
        // Choosing the group shows the values already mapped to it.
        assertEquals(List.of("HR", "SCOTT"), chosen(d, "SELECTIONS"));
        // false takes SCOTT out of the selection, true adds APP_SHARD to it.
        move(d, "SELECTIONS", false, "SCOTT");
        move(d, "SELECTIONS", true, "APP_SHARD");
        String db = apply(d);
        // The script first maps each previously mapped value (HR, SCOTT) to NULL, then maps each
        // value still chosen (HR, APP_SHARD) to the group; SCOTT must not be mapped again.
        assertTrue(db.contains("'ORACLE_USER',\n        'HR',\n        NULL);\n"
                               + "    DBMS_RESOURCE_MANAGER.SET_CONSUMER_GROUP_MAPPING(\n"
                               + "        'ORACLE_USER',\n        'SCOTT',\n        NULL);"));
        assertTrue(db.contains("'HR',\n        'OLTP_GROUP');") && db.contains("'APP_SHARD',\n        'OLTP_GROUP');"));
        assertFalse(db.contains("'SCOTT',\n        'OLTP_GROUP'"));
    }

    @Test
    void removeAMapping() {
        JDialog d = openAction("Remove Mapping...", "Remove Consumer Group Mapping", oracleUser);
        set(d, "ConsumerGroup", "SYS_GROUP");
        // Choosing the group narrows the values to those mapped to it.
        assertEquals(List.of("SYS", "SYSTEM"), items(d, "AttribValue"));
        set(d, "AttribValue", "SYSTEM");
        // Removing a mapping is a mapping to NULL.
        assertTrue(apply(d).contains("SET_CONSUMER_GROUP_MAPPING(\n        'ORACLE_USER',\n        'SYSTEM',\n        NULL);"));
    }

    @Test
    void editPrioritiesKeepsExplicitFirstAndOnce() {
        JDialog d = openAction("Edit Priorities...", "Edit Mapping Priorities", conn, "Resource Manager",
                               "Consumer Group Mappings");
        assertFalse(chosen(d, "SELECTIONS").contains("EXPLICIT"));
        // Without EXPLICIT in the list, index 6 counts SERVICE_MODULE_ACTION 0, SERVICE_MODULE 1,
        // MODULE_NAME_ACTION 2, MODULE_NAME 3, SERVICE_NAME 4, ORACLE_USER 5, CLIENT_PROGRAM 6.
        runOnEdt(() -> ((JList<?>) find(d, "SELECTIONS_selected")).setSelectedIndex(6)); // CLIENT_PROGRAM
        pressNamed(d, "SELECTIONS_up");
        String db = apply(d);
        // EXPLICIT is still given priority 1 though it is not listed, so every listed attribute's
        // priority is its list position plus 2.
        assertTrue(db.contains("SET_CONSUMER_GROUP_MAPPING_PRI(\n        EXPLICIT => 1,\n        SERVICE_MODULE_ACTION => 2,"));
        // After the move, CLIENT_PROGRAM at index 5 gets 7 and ORACLE_USER at index 6 gets 8;
        // eleven priorities end with CLIENT_ID.
        assertTrue(db.contains("CLIENT_PROGRAM => 7,\n        ORACLE_USER => 8,") && db.contains("CLIENT_ID => 11);"));
        // split gives one more piece than there are EXPLICIT occurrences before END;, so this
        // checks that it is named exactly once.
        assertEquals(1, db.substring(0, db.indexOf("END;")).split("EXPLICIT").length - 1);
    }
}
