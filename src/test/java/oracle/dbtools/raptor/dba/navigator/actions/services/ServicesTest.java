/*
 * Checks the service dialogs on Database Configuration > Services and the PL/SQL they build around
 * DBMS_SERVICE for create, create like, edit, delete, start and stop. A service with no options
 * set gets a plain CREATE_SERVICE call, while a set option moves the script into a DECLARE block
 * that fills a parameter array. The open helper builds the node path from the shared connection.
 * Start and stop offer only the instances where the service is not yet in the target state.
 */
package oracle.dbtools.raptor.dba.navigator.actions.services;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The service actions, from the context menus of Database Configuration > Services and its services. */
class ServicesTest {
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    /**
     * Builds the navigator path from the fixed prefix plus any service names. With none, the path
     * is conn, "Database Configuration", "Services" (length 3) and points at the folder. With
     * "sales" it is four entries long and points at that service.
     */
    private static JDialog open(String action, String title, String... service) {
        String[] path = new String[3 + service.length];
        path[0] = conn;
        path[1] = "Database Configuration";
        path[2] = "Services";
        System.arraycopy(service, 0, path, 3, service.length);
        return openAction(action, title, path);
    }

    @Test
    void createAService() {
        assertEquals(List.of("batch", "orcl", "sales"), listed(conn, "Database Configuration", "Services"));
        JDialog d = open("Create Service...", "Create Service");
        set(d, "ServiceName", "reports");
        set(d, "NetworkName", "reports.example.com");
        // script gives the preview before Apply; with only the two names set, no parameter array
        // is declared.
        assertEquals("BEGIN\n    DBMS_SERVICE.CREATE_SERVICE('reports', 'reports.example.com');\nEND;\n", script(d));
        set(d, "Goal", "Throughput");
        assertTrue(apply(d).contains("DECLARE\n    params dbms_service.svc_parameter_array;\nBEGIN\n"
                                     + "    params('goal') := DBMS_SERVICE.GOAL_THROUGHPUT;\n"
                                     + "    DBMS_SERVICE.CREATE_SERVICE('reports', 'reports.example.com', params);\nEND;"));
    }

    @Test
    void createAServiceLikeAnother() {
        JDialog d = open("Create Like...", "Create Service", "sales");
        set(d, "ServiceName", "sales2");
        set(d, "NetworkName", "sales2.example.com");
        // Create Like copies the goal, DTP, notification and failover settings of sales into the
        // new service's parameters.
        assertTrue(apply(d).contains("    params('goal') := DBMS_SERVICE.GOAL_SERVICE_TIME;\n"
                                     + "    params('dtp') := 'false';\n"
                                     + "    params('aq_ha_notifications') := 'true';\n"
                                     + "    params('failover_method') := DBMS_SERVICE.FAILOVER_METHOD_BASIC;\n"
                                     + "    params('failover_type') := DBMS_SERVICE.FAILOVER_TYPE_SELECT;\n"
                                     + "    params('failover_retries') := 5;\n"
                                     + "    params('failover_delay') := 10;\n"
                                     + "    DBMS_SERVICE.CREATE_SERVICE('sales2', 'sales2.example.com', params);"));
    }

    @Test
    void editAServiceWhoseFailoverTypeTheDialogDoesNotList() {
        JDialog d = open("Edit Service...", "Edit Service", "batch");
        // batch has a failover type that the combo cannot show, so its first item is blank, and
        // the edit then leaves failover_type out of MODIFY_SERVICE instead of overwriting it.
        assertEquals("", items(d, "FailoverType").get(0));
        set(d, "Goal", "No Goal");
        String db = apply(d);
        assertTrue(db.contains("    params('goal') := DBMS_SERVICE.GOAL_NONE;\n    params('dtp') := 'true';\n"));
        assertTrue(db.contains("    params('failover_method') := DBMS_SERVICE.FAILOVER_METHOD_NONE;\n"
                               + "    params('failover_retries') := 3;\n    params('failover_delay') := 2;\n"
                               + "    DBMS_SERVICE.MODIFY_SERVICE('batch', params);"));
        assertFalse(db.contains("failover_type"));
    }

    @Test
    void deleteAService() {
        assertTrue(apply(open("Delete Service...", "Delete Service", "batch"))
                   .contains("BEGIN\n    DBMS_SERVICE.DELETE_SERVICE('batch');\nEND;"));
    }

    @Test
    void startAndStopOfferTheInstancesNotYetInThatState() {
        JDialog d = open("Start Service...", "Start Service", "sales");
        // For sales the start list has no orcl (1) while the stop list below does, so sales
        // already runs there; the dialog is cancelled so nothing starts.
        assertEquals(List.of("All Instances", "Current Instance"), items(d, "Instance"));
        cancel(d);

        d = open("Start Service...", "Start Service", "batch");
        set(d, "Instance", "orcl (1)");
        assertTrue(apply(d).contains("DBMS_SERVICE.START_SERVICE('batch', 'orcl');"));

        d = open("Stop Service...", "Stop Service", "sales");
        assertEquals(List.of("All Instances", "Current Instance", "orcl (1)"), items(d, "Instance"));
        // With no instance set, the stop uses DBMS_SERVICE.ALL_INSTANCES.
        assertTrue(apply(d).contains("DBMS_SERVICE.STOP_SERVICE('sales', DBMS_SERVICE.ALL_INSTANCES);"));
    }
}
