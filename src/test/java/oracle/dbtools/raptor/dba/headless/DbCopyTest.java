/*
 * Runs the headless DBCOPY command in-process and checks the result by querying the destination
 * over copydb_system. Before each test, every table that the destination's DBA_TABLES lists is
 * dropped, so the asserted row lists are complete. dbcopy captures the command's standard output
 * and error into m_out and m_err, which the assertions read after each call. rows and counts turn
 * query results into comma-joined strings for plain list comparison.
 */
package oracle.dbtools.raptor.dba.headless;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.utils.Connections;

/** DBCOPY as the command-line launcher runs it: copies from orcl_system into the second database, copydb_system. */
class DbCopyTest {
    /**
     * Prefix that dbcopy puts before arguments that begin with an option, naming the command and
     * both connections.
     */
    private static final String[] FROM_TO = { "DBCOPY", "-sourcedb", "orcl_system", "-destdb", "copydb_system" };

    @TempDir
    Path m_dir;
    /**
     * Text written to standard output by the latest dbcopy call; each call overwrites it and
     * m_err.
     */
    private String m_out;
    private String m_err;

    @BeforeEach
    void emptyDestination() throws Exception {
        // Owner and name are double-quoted so that mixed-case names such as "Job Grades" still
        // resolve in the DROP, and a new statement is opened and closed for each table.
        for (String table : rows("SELECT '\"' || OWNER || '\".\"' || TABLE_NAME || '\"' FROM DBA_TABLES")) {
            try (Statement s = Connections.getInstance().getConnection("copydb_system").createStatement()) {
                s.execute("DROP TABLE " + table);
            }
        }
    }

    /** Runs the launcher with the arguments, after DBCOPY and the two connections when they start with a keyword. */
    private int dbcopy(String... args) {
        // A first argument that does not start with a dash is taken as the command, and nothing is
        // added; otherwise the prefix comes first, so ("-owner", "HR") runs DBCOPY -sourcedb
        // orcl_system -destdb copydb_system -owner HR. At least one argument is needed, since
        // args[0] is read.
        String[] all = !args[0].startsWith("-") ? args : Stream.concat(Stream.of(FROM_TO), Stream.of(args)).toArray(String[]::new);
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            // The finally block restores the real streams and keeps the captured text even when
            // run throws.
            return new HeadlessCore().run(all);
        } finally {
            System.setOut(out);
            System.setErr(err);
            m_out = o.toString();
            m_err = e.toString();
        }
    }

    /** The rows of a query on the destination, each as its values joined by commas. */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement s = Connections.getInstance().getConnection("copydb_system").createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                StringJoiner row = new StringJoiner(",");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // getString gives null for a SQL NULL, and StringJoiner writes that as the
                    // word null, as in the expected rows ending ",null,24000".
                    row.add(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static List<String> counts(String owner) throws Exception {
        // One row of three counts for the owner's departments, employees and "Job Grades" tables,
        // so a full copy of HR gives 4,6,5; the owner is spliced in unquoted.
        return rows("SELECT (SELECT COUNT(*) FROM " + owner + ".DEPARTMENTS), (SELECT COUNT(*) FROM " + owner + ".EMPLOYEES), "
                    + "(SELECT COUNT(*) FROM " + owner + ".\"Job Grades\") FROM DUAL");
    }

    @Test
    void copiesObjectsWithTheirColumnsAndWhere() throws Exception {
        assertEquals(0, dbcopy("-owner", "HR", "-type", "TABLE", "-object", "DEPARTMENTS", "EMPLOYEES",
                               "-column", "EMPLOYEE_ID", "LAST_NAME", "SALARY", "-where", "SALARY > 10000"), m_err);
        assertEquals(List.of("10,Administration,1700", "20,Marketing,1800", "50,Shipping,1500", "90,Executive,1700"),
                     rows("SELECT * FROM HR.DEPARTMENTS ORDER BY 1"));
        // EMAIL was not among the -column names, so it is null in the three rows with salary above
        // 10000; DEPARTMENTS still arrives with all four rows.
        assertEquals(List.of("100,King,null,24000", "101,Kochhar,null,17000", "201,Hartstein,null,13000"),
                     rows("SELECT EMPLOYEE_ID, LAST_NAME, EMAIL, SALARY FROM HR.EMPLOYEES ORDER BY 1"));
        assertEquals(List.of("HR,DEPARTMENTS", "HR,EMPLOYEES"), rows("SELECT OWNER, TABLE_NAME FROM DBA_TABLES ORDER BY 2"));
    }

    @Test
    void copiesASchemaTwiceWithoutDoublingItsRows() throws Exception {
        for (int run = 0; run < 2; run++) {
            // With REPLACE and TRUNCATE, the second run must still leave 4,6,5 and not doubled
            // counts.
            assertEquals(0, dbcopy("-schemas", "HR", "-copyddl", "REPLACE", "-copydata", "TRUNCATE"), m_err);
            assertEquals(List.of("4,6,5"), counts("HR"));
        }
    }

    @Test
    void copiesATablespaceIntoAnother() throws Exception {
        Path log = m_dir.resolve("copy.log");
        // USERS is mapped to LEGACY, so the logged CREATE TABLE must end in TABLESPACE "LEGACY",
        // and the log must also hold the per-table row count.
        assertEquals(0, dbcopy("-logfile", log.toString(), "-tablespace", "USERS", "LEGACY"), m_err);
        assertEquals(List.of("4,6,5"), counts("HR"));
        String text = Files.readString(log);
        assertTrue(text.contains("CREATE TABLE \"HR\".\"EMPLOYEES\" (\"EMPLOYEE_ID\" NUMBER(6) NOT NULL, \"LAST_NAME\" VARCHAR2(25) "
                                 + "NOT NULL, \"EMAIL\" VARCHAR2(25), \"HIRE_DATE\" DATE, \"SALARY\" NUMBER(8,2), "
                                 + "\"DEPARTMENT_ID\" NUMBER(4)) TABLESPACE \"LEGACY\""), text);
        assertTrue(text.contains("\"HR\".\"EMPLOYEES\": 6 rows copied"), text);
    }

    @Test
    void readsTheArgumentsFromADefinitionFile() throws Exception {
        // The file mixes a comment line, the connection options and the object options over
        // several lines; inside the quoted -where value, a doubled quote stands for one, which
        // gives "Lowest Sal" >= 6000.
        Path file = Files.writeString(m_dir.resolve("copy.def"), "# the upper job grades\n"
                                      + "-sourcedb orcl_system -destdb copydb_system\n"
                                      + "-owner HR -object \"Job Grades\" -where \"\"\"Lowest Sal\"\" >= 6000\"\n");
        assertEquals(0, dbcopy("DBCOPY", "-deffile", file.toString()), m_err);
        assertEquals(List.of("C,6000,9999", "D,10000,14999", "E,15000,24999"),
                     rows("SELECT * FROM HR.\"Job Grades\" ORDER BY 1"));
    }

    @Test
    void printsHelpAndRefusesBadArguments() throws Exception {
        assertEquals(0, dbcopy("DBCOPY", "-help"));
        assertTrue(m_out.contains("-deffile <file>"), m_out);
        // Each refused call exits with 1 and a single line on standard error: an unknown option is
        // named without its dash, a missing one with it, and a bad value as given.
        assertEquals(1, dbcopy("-owner", "HR", "-object", "DEPARTMENTS", "-colum", "DEPARTMENT_ID"));
        assertEquals("Invalid or missing argument: colum", m_err.strip());
        assertEquals(1, dbcopy("DBCOPY", "-sourcedb", "orcl_system", "-object", "DEPARTMENTS"));
        assertEquals("Invalid or missing argument: -destdb", m_err.strip());
        assertEquals(1, dbcopy("-type", "TABEL", "-object", "DEPARTMENTS"));
        assertEquals("Invalid or missing argument: TABEL", m_err.strip());
        assertEquals(1, dbcopy("COPY"));
        assertTrue(m_err.startsWith("Unknown command: COPY"), m_err);
        assertEquals(List.of(), rows("SELECT TABLE_NAME FROM DBA_TABLES"));
    }

    @Test
    void keepsAnExistingTableAndAppendsUnlessTruncating() throws Exception {
        assertEquals(0, dbcopy("-owner", "HR", "-object", "DEPARTMENTS"));
        // A bare -copyddl keeps the existing table and appends, so 4 rows become 8; -nocopyddl
        // with TRUNCATE then brings the count back to 4.
        assertEquals(0, dbcopy("-copyddl", "-owner", "HR", "-object", "DEPARTMENTS"));
        assertEquals(List.of("8"), rows("SELECT COUNT(*) FROM HR.DEPARTMENTS"));
        assertEquals(0, dbcopy("-nocopyddl", "-copydata", "TRUNCATE", "-owner", "HR", "-object", "DEPARTMENTS"));
        assertEquals(List.of("4"), rows("SELECT COUNT(*) FROM HR.DEPARTMENTS"));
    }

    @Test
    void consolidatesSchemasAndFiltersByGlobalWhereAndType() throws Exception {
        assertEquals(0, dbcopy("-schemas", "HR", "-notypesbut", "VIEW"));
        assertEquals(List.of(), rows("SELECT TABLE_NAME FROM DBA_TABLES"));
        // HR's tables end up under SYSTEM, and ROWNUM <= 2 holds for every table, hence 2,2,2.
        assertEquals(0, dbcopy("-schemas", "HR", "-consolidateschema", "-globalwhere", "ROWNUM <= 2"), m_err);
        assertEquals(List.of("2,2,2"), counts("SYSTEM"));
        assertEquals(List.of("SYSTEM"), rows("SELECT DISTINCT OWNER FROM DBA_TABLES"));
    }

    @Test
    void logsAnObjectItCannotCopyAndGoesOn() throws Exception {
        Path log = m_dir.resolve("copy.log");
        // Each -type applies to the -object names after it, with TABLE before the first -type; the
        // missing table and the view are logged and skipped, DEPARTMENTS is still copied, and the
        // exit code stays 0.
        assertEquals(0, dbcopy("-logfile", log.toString(), "-owner", "HR", "-object", "NO_SUCH_TABLE",
                               "-type", "VIEW", "-object", "EMP_DETAILS_VIEW", "-type", "TABLE", "-object", "DEPARTMENTS"));
        String text = Files.readString(log);
        assertTrue(text.contains("TABLE HR.NO_SUCH_TABLE: ORA-00942: table or view does not exist"), text);
        assertTrue(text.contains("VIEW HR.EMP_DETAILS_VIEW: not copied, only tables are"), text);
        assertEquals(List.of("4"), rows("SELECT COUNT(*) FROM HR.DEPARTMENTS"));
        // An unknown source connection stops the run with exit code 1, and the message gives the
        // connection with its store prefix.
        assertEquals(1, dbcopy("DBCOPY", "-sourcedb", "orcl_sys", "-destdb", "copydb_system", "-object", "DEPARTMENTS"));
        assertEquals("Unknown connection: IdeConnections#orcl_sys", m_err.strip());
    }
}
