/*
 * Opens a live Oracle connection and an in-memory H2 one, and checks that the recognizer gives
 * info of type Oracle DBA, owned by the upper-cased user, only for the Oracle connection.
 */
package oracle.dbtools.raptor.dba.navigator;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/** Only Oracle connections become "Oracle DBA" connections of the DBA navigator. */
class DbaConnectionRecognizerTest {
    @Test
    void recognizesOracleAndNothingElse() throws Exception {
        DbaConnectionRecognizer r = new DbaConnectionRecognizer();
        try (Connection oracle = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/ORCL", "system", "oracle");
             Connection other = DriverManager.getConnection("jdbc:h2:mem:other", "sa", "")) {
            assertEquals("Oracle DBA", r.createConnectionInfo("c", oracle).getConnectionType());
            assertEquals("SYSTEM", r.createConnectionInfo("c", oracle).getOwner());
            // For the H2 connection, the recognizer returns null rather than info of another type.
            assertNull(r.createConnectionInfo("c", other));
        }
    }
}
