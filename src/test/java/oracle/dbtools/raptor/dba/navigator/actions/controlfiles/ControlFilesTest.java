/*
 * Checks the two control files listed under Storage and that Backup to Trace generates ALTER
 * DATABASE BACKUP CONTROLFILE TO TRACE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.controlfiles;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Storage > Control Files and backing the control file up to trace. */
class ControlFilesTest {
    @Test
    void backupToTrace() {
        String conn = connected();
        // Control file nodes are named by their full paths.
        assertEquals(List.of("/u01/oradata/ORCL/control01.ctl", "/u02/oradata/ORCL/control02.ctl"),
                     listed(conn, "Storage", "Control Files"));
        assertTrue(apply(openAction("Backup to Trace...", "Backup Control File to Trace", conn, "Storage", "Control Files"))
                   .contains("ALTER DATABASE\nBACKUP CONTROLFILE TO TRACE"));
    }
}
