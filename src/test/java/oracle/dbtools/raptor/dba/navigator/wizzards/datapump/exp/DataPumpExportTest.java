package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dba.navigator.Databases;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Data Pump export wizard, from the Export Jobs folder of connection orcl_system. */
class DataPumpExportTest {
    private static final String[] JOBS = {"orcl_system", "Data Pump", "Export Jobs"};

    @BeforeAll
    static void connect() {
        start();
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl_system"));
    }

    private static JDialog wizard() {
        JDialog w = openAction("Export Wizard...", "Data Pump Export", JOBS);
        waitFor("the connection's settings", () -> button(w, "Next").isEnabled());
        return w;
    }

    private static void next(JDialog w) {
        waitFor("Next", () -> button(w, "Next").isEnabled());
        press(w, "Next");
    }

    private static void shuttle(JDialog w, String... items) {
        runOnEdt(() -> {
            JList<?> list = (JList<?>) find(w, "available");
            List<String> all = new java.util.ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                all.add(String.valueOf(list.getModel().getElementAt(i)));
            }
            int[] chosen = java.util.Arrays.stream(items).mapToInt(all::indexOf).toArray();
            list.setSelectedIndices(chosen);
            ((AbstractButton) find(w, "add")).doClick();
        });
    }

    /** Goes on to the summary and returns the PL/SQL it shows. */
    private static String summary(JDialog w) {
        waitFor("the summary", () -> button(w, "Finish").isEnabled());
        return onEdt(() -> all(w, JTextArea.class).stream().filter(t -> t.getText().contains("dbms_datapump")).findFirst()
                             .get().getText());
    }

    /** Finishes the wizard and waits for its job to be run: returns what the database was given since the mark. */
    private static String finish(JDialog w, int mark) {
        press(w, "Finish");
        waitFor("the export to be run", () -> RaptorTaskManager.getInstance().getRunningCount() == 0
                                              && dbSince(mark).contains("DBMS_OUTPUT.GET_LINE"));
        return dbSince(mark);
    }

    /** The export jobs that the tree lists. */
    private static List<String> jobs() {
        runOnEdt(() -> navigator().getTree().refresh(node(JOBS)));
        return listed(JOBS);
    }

    @Test
    void exportTwoSchemas() {
        JDialog w = wizard();
        press(w, "Schema");
        next(w);
        shuttle(w, "HR", "SCOTT");
        next(w);
        next(w);
        next(w);
        next(w);
        next(w);
        String plsql = summary(w);
        assertTrue(plsql.contains("job_mode => 'SCHEMA'"), plsql);
        int mark = dbMark();
        String db = finish(w, mark);
        assertTrue(jobs().stream().anyMatch(j -> j.startsWith("\"SYSTEM\".\"EXP_SD_")), jobs().toString());
        assertTrue(db.contains("dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN(''HR'',''SCOTT'')');"), db);
    }
}
