/*
 * Drives the Data Pump import wizard end to end against the connection orcl_system and checks the
 * database it leaves behind. The one-time setup runs the export wizard on schemas HR and SCOTT and
 * keeps the dump file named in that job's master table in s_dump, so every test imports the same
 * file. Each test opens the import wizard through scanned, and most of them finish through
 * importInto, which adds remap rows, checks the generated PL/SQL and runs the job. Results are
 * read back with rows, from dictionary views and from the master table that is named after the job
 * in schema SYSTEM.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DataPumpExportTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.navigator.Databases;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Data Pump import: the import wizard, from the Import Jobs folder of connection orcl_system, reads the dump file of
 * an export of schemas HR and SCOTT.
 */
class DataPumpImportTest {
    /**
     * Navigator path to the Import Jobs folder, used both to open the wizard and to list the jobs
     * under it.
     */
    private static final String[] JOBS = {"orcl_system", "Data Pump", "Import Jobs"};
    /**
     * Written once by export and read by every test, so the tests depend on that export having
     * finished.
     */
    private static String s_dump;

    @BeforeAll
    static void export() {
        start();
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl_system"));
        JDialog w = wizard("orcl_system");
        press(w, "Schema");
        next(w);
        shuttle(w, "HR", "SCOTT");
        // Five Next presses go past the pages after the schema choice, keeping their defaults,
        // before the summary is read.
        for (int i = 0; i < 5; i++) {
            next(w);
        }
        summary(w);
        // Of the export job's master table rows with file_type = 1, the first one's user_file_name
        // becomes the file the tests import.
        s_dump = masterTable(job(finish(w, dbMark())), "user_file_name", "file_type = 1").get(0);
    }

    private static JDialog scanned(String type, String file) {
        // Leaves the job name at whatever the wizard fills in.
        return scanned(type, file, null);
    }

    /** Opens the import wizard on the Import Jobs folder, chooses the type, the job name (unless null) and the dump file, and scans the file. */
    private static JDialog scanned(String type, String file, String jobName) {
        JDialog w = openAction("Import Wizard...", "Data Pump Import", JOBS);
        // The type buttons are pressed only once Next is enabled.
        waitFor("the connection's settings", () -> button(w, "Next").isEnabled());
        press(w, type);
        if (jobName != null) {
            // The field is the one a label reading exactly "Job name" points to; findFirst().get()
            // throws if no such label exists.
            runOnEdt(() -> ((JTextField) all(w, JLabel.class).stream().filter(l -> "Job name".equals(l.getText())).findFirst().get()
                .getLabelFor()).setText(jobName));
        }
        // The file goes into row 0, column 1; the following Next starts the scan, which is why
        // callers wait for Next to be enabled again.
        runOnEdt(() -> table(w, "Directory or Credential").setValueAt(file, 0, 1));
        next(w);
        return w;
    }

    /** Goes on to the remapping page, remaps the schema HR and the tablespace (unless null), and runs the import. */
    private static String importInto(JDialog w, String schema, String tablespace) {
        next(w);
        runOnEdt(() -> {
            // The first remap panel takes the schema and the second the tablespace; Add Row
            // creates row 0, whose column 1 gets the new name, while the old name (HR, or USERS in
            // the full test) comes from the wizard.
            List<ImpRemapUI> remaps = all(w, ImpRemapUI.class);
            button(remaps.get(0), "Add Row").doClick();
            all(remaps.get(0), JTable.class).get(0).setValueAt(schema, 0, 1);
            if (tablespace != null) {
                button(remaps.get(1), "Add Row").doClick();
                all(remaps.get(1), JTable.class).get(0).setValueAt(tablespace, 0, 1);
            }
        });
        next(w);
        // Waits for the generated PL/SQL to appear so that summary does not read an empty page.
        waitFor("the PL/SQL", () -> all(w, JTextArea.class).stream().anyMatch(t -> t.getText().contains("dbms_datapump")));
        String plsql = summary(w);
        // The new schema is wrapped in UPPER, so HR_FULL gives value => UPPER('HR_FULL').
        assertTrue(plsql.contains("name => 'REMAP_SCHEMA', old_value => 'HR', value => UPPER('" + schema + "')"), plsql);
        finish(w, dbMark());
        return plsql;
    }

    private static List<List<String>> rows(String sql) {
        List<List<String>> rows = DBUtil.getInstance("IdeConnections#orcl_system").executeReturnListofList(sql, null);
        // The first row is dropped so that callers compare data only; a count query thus yields
        // [["6"]].
        return rows.subList(1, rows.size());
    }

    private static List<List<String>> tables(String schema) {
        // Sorted by name, so "Job Grades" follows EMPLOYEES because 'J' sorts after 'E'.
        return rows("select table_name from dba_tables where owner = '" + schema + "' order by 1");
    }

    /** The items of the page's list with the name. */
    private static List<String> items(JDialog w, String list) {
        // The model is read on the EDT, and String.valueOf turns each element into text.
        return onEdt(() -> {
            ListModel<?> m = ((JList<?>) find(w, list)).getModel();
            List<String> l = new ArrayList<>();
            for (int i = 0; i < m.getSize(); i++) {
                l.add(String.valueOf(m.getElementAt(i)));
            }
            return l;
        });
    }

    @Test
    void importTheWholeFileRemappingASchemaAndATablespace() {
        // Taken before the import so that dbSince(mark) covers this job only.
        int mark = dbMark();
        String plsql = importInto(scanned("Full", s_dump), "HR_FULL", "LEGACY");
        assertTrue(plsql.contains("job_mode => 'FULL'")
                   && plsql.contains("name => 'REMAP_TABLESPACE', old_value => 'USERS', value => UPPER('LEGACY')"), plsql);
        String job = job(dbSince(mark));
        // The import is done once the current editor shows the node whose short label is the job
        // name.
        waitFor("the job's node to open", () -> EditorManager.getEditorManager().getCurrentEditor() != null
            && job.equals(EditorManager.getEditorManager().getCurrentEditor().getContext().getElement().getShortLabel()));
        assertEquals(List.of(List.of("6")), rows("select count(*) from \"HR_FULL\".\"EMPLOYEES\""));
        // Every HR table remapped into HR_FULL lands in tablespace LEGACY, as the job's master
        // table records.
        assertEquals(List.of(List.of("DEPARTMENTS", "LEGACY"), List.of("EMPLOYEES", "LEGACY"), List.of("Job Grades", "LEGACY")),
                     rows("select distinct object_name, object_tablespace from \"SYSTEM\".\"" + job + "\" where object_schema = 'HR_FULL'"
                          + " order by 1"));
        assertTrue(listed(JOBS).contains(job));
    }

    @Test
    void importOneOfTwoSchemas() {
        JDialog w = scanned("Schema", s_dump);
        waitFor("the schemas of the file", () -> button(w, "Next").isEnabled());
        // The scan offers both schemas of the file, and only HR is then chosen.
        assertEquals(List.of("HR", "SCOTT"), items(w, "available"));
        shuttle(w, "HR");
        assertTrue(importInto(w, "HR_SCHEMA", null).contains("name => 'SCHEMA_EXPR', value => 'IN(''HR'')'"));
        assertEquals(List.of(List.of("DEPARTMENTS"), List.of("EMPLOYEES"), List.of("Job Grades")), tables("HR_SCHEMA"));
    }

    @Test
    void importATable() {
        JDialog w = scanned("Table", s_dump);
        waitFor("the tables of the file", () -> button(w, "Next").isEnabled());
        assertEquals("HR", value(w, "schema"));
        // Next with no table chosen raises a message, and dismiss returns its text after closing
        // it.
        clickLater(onEdt(() -> button(w, "Next")));
        assertEquals("Choose at least one table.", dismiss(waitForMessage(w)));
        shuttle(w, "EMPLOYEES");
        assertTrue(importInto(w, "HR_TABLE", null).contains("name => 'NAME_EXPR', value => 'IN(''EMPLOYEES'')'"));
        assertEquals(List.of(List.of("EMPLOYEES")), tables("HR_TABLE"));
    }

    @Test
    void importATablespace() {
        JDialog w = scanned("Tablespace", s_dump);
        waitFor("the tablespaces of the file", () -> button(w, "Next").isEnabled());
        shuttle(w, "USERS");
        assertTrue(importInto(w, "HR_TABLESPACE", null).contains("name => 'TABLESPACE_EXPR', value => 'IN(''USERS'')'"));
        // The three tables match the HR tables of the schema test, which all live in USERS.
        assertEquals(3, tables("HR_TABLESPACE").size());
    }

    @Test
    void theScansMasterTableIsDroppedWhenTheWizardCloses() {
        int mark = dbMark();
        JDialog w = scanned("Full", s_dump);
        waitFor("the scan", () -> button(w, "Next").isEnabled());
        // The scan itself runs as a job, and its master table is found through the mark taken
        // beforehand.
        String scan = job(dbSince(mark));
        assertEquals(List.of(List.of("IMPORT", "COMPLETED", "0")),
                     rows("select operation, state, error_count from \"SYSTEM\".\"" + scan + "\" where operation = 'IMPORT'"));
        cancel(w);
        // Cancelling the wizard drops the scan's master table, which is polled until it is gone
        // from SYSTEM's tables.
        waitFor("the master table to be dropped", () -> tables("SYSTEM").stream().noneMatch(t -> t.get(0).equals(scan)));
    }

    @Test
    void theEncryptionPasswordNeedsALicence() {
        JDialog w = openAction("Import Wizard...", "Data Pump Import", JOBS);
        waitFor("the connection's settings", () -> button(w, "Next").isEnabled());
        // Any text in the first password field requests encryption.
        runOnEdt(() -> all(w, JPasswordField.class).get(0).setText("secret"));
        clickLater(onEdt(() -> button(w, "Next")));
        assertEquals("The licence does not allow this import.", dismiss(waitForMessage(w)));
        // After the refusal the field is left empty.
        assertEquals(0, onEdt(() -> all(w, JPasswordField.class).get(0).getPassword().length));
        cancel(w);
    }

    @Test
    void aFileThatNoExportWroteGivesItsMessage() {
        // A user table is created with the same name that the failing job is given below.
        DBUtil.getInstance("IdeConnections#orcl_system").execute("create table KEPT (N number)");
        JDialog w = scanned("Full", "NOSUCH%U.DMP", "KEPT");
        // Data Pump expands %U to a two-digit number, so the first file it tries is NOSUCH01.DMP
        // in DATA_PUMP_DIR.
        assertEquals("An error occurred: ORA-31640: unable to open dump file \"" + directory("DATA_PUMP_DIR").resolve("NOSUCH01.DMP")
                     + "\" for read", dismiss(waitForMessage(w)));
        cancel(w);
        // the failed scan drops its own master table, not the user's table that the import job is named after
        assertTrue(tables("SYSTEM").contains(List.of("KEPT")));
    }
}
