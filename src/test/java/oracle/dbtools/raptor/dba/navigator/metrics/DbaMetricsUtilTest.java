/*
 * Shuts the ORCL instance down and starts it again through DbaMetricsUtil, given the SYSDBA
 * connection's name. After each step it checks the instance status and the ordered statements the
 * database received since a mark.
 */
package oracle.dbtools.raptor.dba.navigator.metrics;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import oracle.jdbc.InstanceState;

/** Shutting the database down and starting it again over a SYSDBA connection's definition. */
class DbaMetricsUtilTest {
    @Test
    void dbShutAndDbStartMoveTheInstance() throws Exception {
        start();
        int mark = dbMark();
        DbaMetricsUtil.dbShut("IdeConnections#orcl_sysdba");
        // After the shutdown the instance has no status at all; dbStart then has to bring it back
        // to OPEN.
        assertNull(InstanceState.status("ORCL"));
        assertTrue(dbSince(mark).contains("SHUTDOWN IMMEDIATE\nALTER DATABASE CLOSE NORMAL\nALTER DATABASE DISMOUNT\nSHUTDOWN FINAL"),
                   dbSince(mark));

        mark = dbMark();
        DbaMetricsUtil.dbStart("IdeConnections#orcl_sysdba");
        assertEquals("OPEN", InstanceState.status("ORCL"));
        assertTrue(dbSince(mark).contains("STARTUP NO_RESTRICTION\nALTER DATABASE MOUNT\nALTER DATABASE OPEN"), dbSince(mark));
    }
}
