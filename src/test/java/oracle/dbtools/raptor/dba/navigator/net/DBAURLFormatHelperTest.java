/*
 * Builds dbanav URLs from a protocol, connection name, catalog, schema, base type and object name,
 * then reads each part back through the helper's getters. A child URL adds a child type and name
 * beneath an object's URL and keeps the object's name.
 */
package oracle.dbtools.raptor.dba.navigator.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import org.junit.jupiter.api.Test;

/** The DBA URL format that the tree, the drill links and the recognizer share. */
class DBAURLFormatHelperTest {
    @Test
    void partsSurviveEncodingAndAreReadBack() {
        // The connection name holds '#', a space and '/', and the object name below holds '/' and
        // '#'; the reads back show that these survive encoding.
        URL folder = DBAURLFormatHelper.getURL("sqldev.dbanav", "IdeConnections#my conn/1", null, "SYS", "USER");
        URL user = DBAURLFormatHelper.getURL(folder, "A/B#C");
        assertEquals("IdeConnections#my conn/1", DBAURLFormatHelper.getConnectionName(user));
        assertNull(DBAURLFormatHelper.getCatalog(user));
        assertEquals("SYS", DBAURLFormatHelper.getSchema(user));
        assertEquals("USER", DBAURLFormatHelper.getBaseType(user));
        assertEquals("A/B#C", DBAURLFormatHelper.getName(user));
        // A folder URL built without an object name gives null for the name.
        assertNull(DBAURLFormatHelper.getName(folder));
        assertTrue(DBAURLFormatHelper.isDBURL(user));
    }

    @Test
    void childPartsComeFromTheReference() {
        URL plan = DBAURLFormatHelper.getURL(DBAURLFormatHelper.getURL("sqldev.dbanav", "c", null, "SYS", "PLAN"), "P1");
        URL directive = DBAURLFormatHelper.getChildURL(plan, "DIRECTIVE", "OTHER_GROUPS");
        assertEquals("P1", DBAURLFormatHelper.getName(directive));
        assertEquals("DIRECTIVE", DBAURLFormatHelper.getChildType(directive));
        assertEquals("OTHER_GROUPS", DBAURLFormatHelper.getChildName(directive));
    }
}
