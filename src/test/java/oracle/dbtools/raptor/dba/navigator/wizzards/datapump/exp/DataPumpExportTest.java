/*
 * Runs the Data Pump export wizard from the Export Jobs folder of orcl_system in each export mode
 * and option. It then reads back the statements the database received since a mark, the job's
 * master table and the files on disk. Helpers drive pages by label and by component name, wait for
 * Next or Finish to be enabled, and take the job name from the statements. Some tests check the
 * refusals a page makes. Two tests copy an export's files: one to an object storage folder that is
 * then imported into the cloud database, one over SFTP to another host.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dba.navigator.Databases;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.jdbc.DatabaseHost;

import org.apache.sshd.server.SshServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Data Pump export: the export wizard, from the Export Jobs folder of connection orcl_system, and the transfer of an
 * export job's files to the cloud CDB's host (an SFTP server rooted in a temporary directory).
 */
public class DataPumpExportTest {
    /**
     * Tree path of the Export Jobs folder under orcl_system, used to refresh and list the jobs and
     * to open an action on a job node.
     */
    private static final String[] JOBS = {"orcl_system", "Data Pump", "Export Jobs"};

    @BeforeAll
    static void connect() {
        start();
        // The connection must be in the DBA navigator before the wizard can be opened from its
        // folder.
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl_system"));
    }

    /** Opens the wizard on the Export Jobs folder of the connection, and waits for its connection's settings. */
    public static JDialog wizard(String connection) {
        JDialog w = openAction("Export Wizard...", "Data Pump Export", connection, "Data Pump", "Export Jobs");
        // Next stays disabled until the wizard has loaded the connection's settings.
        waitFor("the connection's settings", () -> button(w, "Next").isEnabled());
        return w;
    }

    public static void next(JDialog w) {
        // A page may still be loading when it appears, so every step waits for Next to be enabled
        // before pressing it.
        waitFor("Next", () -> button(w, "Next").isEnabled());
        press(w, "Next");
    }

    /** Chooses the item in the combo box of the page that lists it. */
    private static void choose(JDialog w, String item) {
        // Each page has its own combo boxes; the first one that lists the item gets it, and get()
        // fails if none does.
        runOnEdt(() -> all(w, JComboBox.class).stream().filter(c -> items(c).contains(item)).findFirst().get()
                           .setSelectedItem(item));
    }

    private static List<String> items(JComboBox<?> c) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < c.getItemCount(); i++) {
            list.add(String.valueOf(c.getItemAt(i)));
        }
        return list;
    }

    /** Moves the items of the page's shuttle to its selected list. */
    public static void shuttle(JDialog w, String... items) {
        runOnEdt(() -> {
            JList<?> list = (JList<?>) find(w, "available");
            List<String> all = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                all.add(String.valueOf(list.getModel().getElementAt(i)));
            }
            // The names are turned into indices in the available list, and the add button then
            // moves that selection across.
            list.setSelectedIndices(Arrays.stream(items).mapToInt(all::indexOf).toArray());
            ((AbstractButton) find(w, "add")).doClick();
        });
    }

    /** The page's table whose first column has the name. */
    public static JTable table(JDialog w, String column) {
        // Throws if no table on the dialog has that heading in its first column.
        return onEdt(() -> all(w, JTable.class).stream().filter(t -> t.getColumnName(0).equals(column)).findFirst().get());
    }

    /** Waits for the summary and returns the PL/SQL it shows. */
    public static String summary(JDialog w) {
        waitFor("the summary", () -> button(w, "Finish").isEnabled());
        // The summary's PL/SQL is told apart from other text areas by the word dbms_datapump.
        return onEdt(() -> all(w, JTextArea.class).stream().filter(t -> t.getText().contains("dbms_datapump")).findFirst()
                             .get().getText());
    }

    /** Finishes the wizard and waits for its job to be run: returns what the database was given since the mark. */
    public static String finish(JDialog w, int mark) {
        press(w, "Finish");
        // The export counts as run once no background task is running and the database has been
        // asked for DBMS_OUTPUT.GET_LINE.
        waitFor("the export to be run", () -> RaptorTaskManager.getInstance().getRunningCount() == 0
                                              && dbSince(mark).contains("DBMS_OUTPUT.GET_LINE"));
        return dbSince(mark);
    }

    /** The export jobs that the tree lists. */
    static List<String> jobs() {
        // The folder is refreshed first, so jobs created by the tests are listed.
        runOnEdt(() -> navigator().getTree().refresh(node(JOBS)));
        return listed(JOBS);
    }

    /** The path of a directory object of ORCL. */
    public static Path directory(String name) {
        // The name must match directory_name exactly as stored, for example DATA_PUMP_DIR.
        return Path.of(DBUtil.getInstance("IdeConnections#orcl_system")
                             .executeReturnOneCol("select directory_path from all_directories where directory_name = '" + name + "'"));
    }

    /** The name of the job that the statements opened. */
    public static String job(String db) {
        // The leading greedy .* makes this match the last dbms_datapump.open that is followed by a
        // job_name, so text with several opens must be cut first, as the object storage test does.
        // With no match, the whole text comes back unchanged.
        return db.replaceAll("(?s).*dbms_datapump.open \\(.*?job_name => '([^']*)'.*", "$1");
    }

    /** The column of the rows of the job's master table that the condition selects. */
    public static List<String> masterTable(String job, String column, String condition) {
        List<String> values = new ArrayList<>();
        // The master table is named after the job in schema SYSTEM. Rows come sorted by file_name;
        // the list's first row is skipped, and the first column of every other row is kept.
        DBUtil.getInstance("IdeConnections#orcl_system").executeReturnListofList(
            "select " + column + " from \"SYSTEM\".\"" + job + "\" where " + condition + " order by file_name", null)
              .stream().skip(1).forEach(row -> values.add(row.get(0)));
        return values;
    }

    @Test
    void exportTwoSchemas() {
        JDialog w = wizard("orcl_system");
        press(w, "Schema");
        next(w);
        shuttle(w, "HR", "SCOTT");
        next(w);
        next(w);
        next(w);
        next(w);
        next(w);
        assertTrue(summary(w).contains("job_mode => 'SCHEMA'"));
        String db = finish(w, dbMark());
        // HR and SCOTT go into one IN list, with each quote doubled inside the PL/SQL string
        // literal.
        assertTrue(db.contains("dbms_datapump.metadata_filter(handle => h1, name => 'SCHEMA_EXPR', value => 'IN(''HR'',''SCOTT'')');"), db);
        // Finishing opens the new job's node in an editor, which is matched by the job name taken
        // from the statements.
        waitFor("the job's node to open", () -> {
            oracle.ide.editor.Editor e = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
            return e != null && job(db).equals(e.getContext().getElement().getShortLabel());
        });
        assertTrue(jobs().contains(job(db)), jobs().toString());
    }

    @Test
    void exportTheDatabaseWithAnIncludeFilter() {
        JDialog w = wizard("orcl_system");
        press(w, "Database");
        next(w);
        waitFor("the filter types", () -> button(w, "Next").isEnabled());
        press(w, "Enable Include/Exclude Filter");
        press(w, "Add Row");
        // The filter grid gets one row: object type TABLE in column 0 and the name clause in
        // column 1.
        runOnEdt(() -> {
            table(w, "Object Type").setValueAt("TABLE", 0, 0);
            table(w, "Object Type").setValueAt("IN ('EMPLOYEES')", 0, 1);
        });
        next(w);
        next(w);
        next(w);
        next(w);
        String plsql = summary(w);
        // The summary carries the object type as an include path filter, while the statements run
        // carry the name clause with object_type TABLE.
        assertTrue(plsql.contains("job_mode => 'FULL'") && plsql.contains("'INCLUDE_PATH_EXPR', value => 'IN(''TABLE'')'"), plsql);
        String db = finish(w, dbMark());
        assertTrue(db.contains("name => 'NAME_EXPR', value => 'IN (''EMPLOYEES'')', object_type => 'TABLE'"), db);
    }

    @Test
    void exportATablespace() {
        JDialog w = wizard("orcl_system");
        press(w, "Tablespace");
        next(w);
        shuttle(w, "USERS");
        next(w);
        next(w);
        next(w);
        next(w);
        assertTrue(summary(w).contains("name => 'TABLESPACE_EXPR', value => 'IN(''USERS'')'"));
        assertTrue(finish(w, dbMark()).contains("job_mode => 'TABLESPACE'"));
    }

    @Test
    void exportTablesWithAWhereClauseIntoTwoDirectories() throws Exception {
        JDialog w = wizard("orcl_system");
        next(w);
        shuttle(w, "HR.DEPARTMENTS", "HR.EMPLOYEES");
        next(w);
        // Row 1 is HR.EMPLOYEES, the second table shuttled, and its column 1 takes the WHERE
        // clause.
        runOnEdt(() -> table(w, "Table").setValueAt("WHERE SALARY > 10000", 1, 1));
        next(w);
        press(w, "Add Row");
        runOnEdt(() -> {
            // The added second row writes dump files to directory DP_EXPORTS under the name
            // HR%U.DMP.
            table(w, "Directories").setValueAt("DP_EXPORTS", 1, 0);
            table(w, "Directories").setValueAt("HR%U.DMP", 1, 1);
        });
        // Pressing either option must leave it unticked.
        for (String option : List.of("Compress all", "Encryption")) {
            press(w, option);
            assertFalse(onEdt(() -> button(w, option).isSelected()), option + " needs no licence");
        }
        next(w);
        next(w);
        String plsql = summary(w);
        assertTrue(plsql.contains("name => 'NAME_EXPR', value => 'IN(''DEPARTMENTS'',''EMPLOYEES'')'"), plsql);
        String db = finish(w, dbMark());
        assertTrue(db.contains("name => 'SUBQUERY', value => 'WHERE SALARY > 10000', table_name => 'EMPLOYEES', schema_name => 'HR'"), db);
        List<String> files = masterTable(job(db), "file_name", "file_type = 1");
        // Two dump files are expected, sorted by name; the second must lie in DP_EXPORTS, have a
        // name starting HR01-, and exist on disk.
        assertEquals(2, files.size());
        assertTrue(files.get(1).startsWith(directory("DP_EXPORTS").resolve("HR01-").toString()) && Files.exists(Path.of(files.get(1))));
        String log = Files.readString(directory("DATA_PUMP_DIR").resolve(masterTable(job(db), "value_t", "name = 'LOG_FILE_NAME'").get(0)));
        // The log named in the master table sits in DATA_PUMP_DIR and must report 3 rows exported
        // for HR.EMPLOYEES under the WHERE clause.
        assertTrue(log.contains("exported \"HR\".\"EMPLOYEES\"    3 rows"), log);
    }

    @Test
    void exportTheDataOnlyOfATable() {
        JDialog w = wizard("orcl_system");
        choose(w, "Data only");
        next(w);
        // Data only offers a combo named dataTables and an Add button in place of the shuttle.
        runOnEdt(() -> ((JComboBox<?>) find(w, "dataTables")).setSelectedItem("HR.DEPARTMENTS"));
        press(w, "Add");
        next(w);
        next(w);
        next(w);
        String plsql = summary(w);
        // Data only switches metadata off, so INCLUDE_METADATA is 0.
        assertTrue(plsql.contains("name => 'INCLUDE_METADATA', value => 0") && plsql.contains("IN(''DEPARTMENTS'')"), plsql);
        finish(w, dbMark());
    }

    @Test
    void exportTheDdlOfATableLaterEveryTwoHours() {
        JDialog w = wizard("orcl_system");
        choose(w, "DDL only");
        next(w);
        shuttle(w, "HR.EMPLOYEES");
        next(w);
        next(w);
        press(w, "Later");
        press(w, "Interval");
        // The interval field is found by its default text 1 and set to 2; together with Hours this
        // becomes FREQ=HOURLY; INTERVAL=2.
        runOnEdt(() -> all(w, JTextField.class).stream().filter(t -> t.getText().equals("1")).findFirst().get().setText("2"));
        choose(w, "Hours");
        next(w);
        String plsql = summary(w);
        assertTrue(plsql.contains("name => 'INCLUDE_ROWS', value => 0"), plsql);
        int mark = dbMark();
        press(w, "Finish");
        // A later run creates a scheduler job instead of running the export, so this waits for
        // CREATE_JOB with its comments rather than calling finish().
        waitFor("the job to be created", () -> RaptorTaskManager.getInstance().getRunningCount() == 0
                                               && dbSince(mark).matches("(?s).*SYS.DBMS_SCHEDULER.CREATE_JOB.*comments =>.*"));
        String db = dbSince(mark);
        assertTrue(db.contains("repeat_interval => 'FREQ=HOURLY; INTERVAL=2'") && db.contains("dbms_datapump.open"), db);
    }

    @Test
    void anErrorOfTheExportReopensTheWizardOnItsReport() throws Exception {
        Files.createDirectories(directory("DATA_PUMP_DIR"));
        // A file already named EXPDAT01.DMP in DATA_PUMP_DIR makes this export fail with ORA-31641
        // once the timestamp option below has been pressed.
        Files.writeString(directory("DATA_PUMP_DIR").resolve("EXPDAT01.DMP"), "an earlier export");
        JDialog w = wizard("orcl_system");
        press(w, "Schema");
        next(w);
        shuttle(w, "HR");
        next(w);
        next(w);
        next(w);
        press(w, "Append timestamp to the dump, log and job names");
        next(w);
        next(w);
        summary(w);
        press(w, "Finish");
        // After the error the wizard comes back under its own title, with the report in its first
        // text area.
        JDialog again = waitForDialog("Data Pump Export");
        String report = onEdt(() -> all(again, JTextArea.class).get(0).getText());
        assertTrue(report.contains("ORA-31641: unable to create dump file"), report);
        cancel(again);
    }

    @Test
    void exportAndCopyTheDumpFilesToObjectStorage() throws Exception {
        // Object storage is a temporary folder named by property objectstorage.dir, and its
        // mytenancy/dumps folder receives the copies.
        Path store = Files.createTempDirectory("objectstorage");
        Files.createDirectories(store.resolve("mytenancy/dumps"));
        System.setProperty("objectstorage.dir", store.toString());
        DBUtil cloud = DBUtil.getInstance("IdeConnections#orcl_cloud");
        // Dropping HR.DEPARTMENTS in the cloud database lets the import recreate it, which the
        // count of 4 rows at the end checks.
        cloud.execute("drop table HR.DEPARTMENTS", null);
        String logs = "update dba_directories set directory_path = :PATH where directory_name = 'DATA_PUMP_DIR'";
        // The cloud DATA_PUMP_DIR is pointed at a new temporary directory ending in '/', and the
        // finally block resets it to its fixed path.
        cloud.execute(logs, Map.of("PATH", Files.createTempDirectory("clouddpdump") + "/")); // the cloud host's, writable here
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl_cloud"));
        listed("orcl_cloud", "Data Pump", "Import Jobs");
        try {
            JDialog w = wizard("orcl_system");
            press(w, "Schema");
            next(w);
            shuttle(w, "HR");
            next(w);
            next(w);
            next(w);
            press(w, "Transfer the files to object storage");
            next(w);
            runOnEdt(() -> ((JComboBox<?>) find(w, "connection")).setSelectedItem("IdeConnections#orcl_cloud"));
            // The credential combo fills only after the target connection has been chosen.
            waitFor("the credentials", () -> all(w, JComboBox.class).stream().anyMatch(c -> items(c).contains("OBJ_STORE_CRED")));
            runOnEdt(() -> all(onEdt(() -> all(w, URLFileChooser.URLFileChooserPanel.class).get(0)), JTextField.class).get(0)
                               .setText("https://swiftobjectstorage.us-ashburn-1.oraclecloud.com/v1/mytenancy/dumps"));
            next(w);
            String plsql = summary(w);
            assertTrue(plsql.contains("DBMS_DATAPUMP.WAIT_FOR_JOB(h1, s);"), plsql);
            int mark = dbMark();
            String db = finish(w, mark);
            // The statements hold both the export's and the import's dbms_datapump.open; the text
            // before the import's operation keyword yields the export job.
            List<String> dumps = masterTable(job(db.split("operation => 'IMPORT'")[0]), "file_name", "file_type = 1");
            Path copy = store.resolve("mytenancy/dumps").resolve(Path.of(dumps.get(0)).getFileName());
            // The copy of the first dump file under the bucket folder must match it byte for byte.
            assertArrayEquals(Files.readAllBytes(Path.of(dumps.get(0))), Files.readAllBytes(copy));
            // Finishing also starts an import in the cloud database, and an editor opens on that
            // job, found by the last job name in the statements.
            waitFor("the import's node to open", () -> dbSince(mark).contains("operation => 'IMPORT'") && onEdt(
                () -> oracle.ide.editor.EditorManager.getEditorManager().getAllEditors().stream()
                          .anyMatch(e -> job(dbSince(mark)).equals(e.getContext().getElement().getShortLabel()))));
            assertEquals("4", cloud.executeReturnOneCol("select count(*) from HR.DEPARTMENTS"));
        } finally {
            System.clearProperty("objectstorage.dir");
            cloud.execute(logs, Map.of("PATH", "/u01/app/oracle/admin/CLOUD/dpdump/"));
        }
    }

    @Test
    void tablesOfTwoSchemasAreRefused() {
        JDialog w = wizard("orcl_system");
        next(w);
        shuttle(w, "GSMADMIN_INTERNAL.REGION", "HR.DEPARTMENTS");
        clickLater(onEdt(() -> button(w, "Next")));
        // Tables from two schemas stop the wizard at Next with a message; clickLater leaves the
        // test thread free to dismiss it.
        assertEquals("The tables must all belong to one schema.", dismiss(waitForMessage(w)));
        cancel(w);
    }

    @Test
    void sysIsRefused() {
        connected();
        JDialog w = wizard("orcl_sysdba");
        clickLater(onEdt(() -> button(w, "Next")));
        // A SYS connection is refused at the first Next.
        assertEquals("Export as SYS is not supported; use another user.", dismiss(waitForMessage(w)));
        cancel(w);
    }

    @Test
    void aPageRefusesToGoOnWithoutItsChoice() {
        JDialog w = wizard("orcl_system");
        press(w, "Schema");
        next(w);
        clickLater(onEdt(() -> button(w, "Next")));
        // Schema mode with no schema shuttled is refused at Next.
        assertEquals("Choose at least one schema.", dismiss(waitForMessage(w)));
        cancel(w);
    }

    @Test
    void sendTheFilesOfAnExportJobToAnotherHost() throws Exception {
        Path host = Files.createTempDirectory("cloudhost");
        Path target = Files.createDirectories(host.resolve("u01/app/oracle/admin/CLOUD/dpdump"));
        // Port 0 lets the SFTP server take any free port, which getPort reads back for the hosts
        // file.
        SshServer server = DatabaseHost.startSftp(0, host);
        Path hosts = host.resolve("ssh-hosts.properties");
        // The hosts file, named by property ssh.hosts.file, maps the name cloud_host to that
        // server; the finally block clears the property and stops the server.
        Files.writeString(hosts, "cloud_host.host=localhost\ncloud_host.port=" + server.getPort()
                                 + "\ncloud_host.user=oracle\ncloud_host.password=oracle\n");
        System.setProperty("ssh.hosts.file", hosts.toString());
        try {
            JDialog w = wizard("orcl_system");
            press(w, "Schema");
            next(w);
            shuttle(w, "HR");
            for (int i = 0; i < 5; i++) {
                next(w);
            }
            summary(w);
            String job = job(finish(w, dbMark()));
            jobs();
            JDialog d = openAction("Export File Transfer...", "Export File Transfer", JOBS[0], JOBS[1], JOBS[2], job);
            set(d, "TargetConnection", "orcl_cloud");
            // Choosing the target connection loads its directories, and the path first shown ends
            // in /audit; choosing DATA_PUMP_DIR switches it to the dump path under the server's
            // root.
            waitFor("the target's directories", () -> value(d, "TargetDirectoryPath").endsWith("/audit"));
            set(d, "TargetDirectory", "DATA_PUMP_DIR");
            waitFor("the directory's path", () -> value(d, "TargetDirectoryPath").equals("/u01/app/oracle/admin/CLOUD/dpdump/"));
            List<String> files = masterTable(job, "file_name", "file_type = 1");
            // The files to compare are the job's dump files plus its log, both taken from the
            // master table.
            files.add(directory("DATA_PUMP_DIR").resolve(masterTable(job, "value_t", "name = 'LOG_FILE_NAME'").get(0)).toString());
            press(d, "Apply");
            JDialog done = waitForDialog("Export File Transfer");
            assertTrue(onEdt(() -> all(done, JLabel.class).stream().anyMatch(l -> "Finished".equals(l.getText()))));
            press(done, "OK");
            for (String f : files) {
                // Each file must arrive byte for byte in the target folder under the same file
                // name.
                assertArrayEquals(Files.readAllBytes(Path.of(f)), Files.readAllBytes(target.resolve(Path.of(f).getFileName())), f);
            }
        } finally {
            server.stop(true);
            System.clearProperty("ssh.hosts.file");
        }
    }
}
