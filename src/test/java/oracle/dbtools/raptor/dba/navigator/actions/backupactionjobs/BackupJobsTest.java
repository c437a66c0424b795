/*
 * Exercises the Backup Jobs node under RMAN Backup/Recovery: configuring and unconfiguring the
 * server side of scheduler-run RMAN jobs, viewing job logs, and running an RMAN dialog as a
 * scheduler job. Database effects are checked by taking dbMark() before Apply and reading
 * dbSince(mark) afterwards, so only statements sent by that step are searched. Configure is tried
 * on the shared connection, which refuses it, and on a separately added release 11 connection.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.dba.navigator.Databases;

/**
 * RMAN Backup/Recovery > Backup Jobs: the server's set-up for RMAN scheduler jobs (release 11 only), its removal, the
 * jobs' logs, and an RMAN dialog run as a scheduler job.
 */
class BackupJobsTest {
    private static final String JOBS = "Backup Jobs";
    /**
     * Job expected among the listed jobs before any test runs; its log holds a single DELETE
     * NOPROMPT OBSOLETE command.
     */
    private static final String SEEDED_JOB = "SQLDEV$JOB_1714550400000";
    private static String conn;

    @BeforeAll
    static void connect() {
        conn = connected();
    }

    @Test
    void configureRefusesAReleaseOtherThan11() {
        // The shared connection is not the release 11 one, so Configure must end in an error
        // dialog.
        select(node(conn, "RMAN Backup/Recovery", JOBS));
        clickLater(menuItem("Configure..."));
        assertEquals("RMAN action jobs need a SYSDBA connection to a supported database release.",
                     dismiss(waitForDialog("Error")));
    }

    @Test
    void configureTheServerOnRelease11() {
        // The release 11 connection is added first so the navigator has a node for it; openAction
        // then uses its name.
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl11_sysdba"));
        JDialog d = openAction("Configure...", "Configure RMAN Action Jobs", "orcl11_sysdba", "RMAN Backup/Recovery", JOBS);
        assertEquals("ORACLE_OS", value(d, "CREDENTIAL"));
        assertEquals("/u01/app/oracle/sqldeveloper/dbascripts/", value(d, "SERVERSIDE_DIRECTORY"));
        assertTrue(value(d, "CHILD_SCRIPT").contains("export ORACLE_HOME=/u01/app/oracle\nexport ORACLE_SID=orcl_11_2\n"));
        int mark = dbMark();
        // applyReported returns the success message; the statements logged after the mark must
        // include the child script upload and the program creation.
        assertEquals("The statements ran successfully.", applyReported(d));
        String db = dbSince(mark);
        assertTrue(db.contains("DBMS_SCHEDULER.PUT_FILE('/u01/app/oracle/sqldeveloper/dbascripts/dba_child_job.sh'"));
        assertTrue(db.contains("program_name => 'SQLDEV$DBA_CHILD'"));
    }

    @Test
    void unconfigureTheServer() {
        JDialog d = openAction("Unconfigure...", "Unconfigure RMAN Action Jobs", conn, "RMAN Backup/Recovery", JOBS);
        int mark = dbMark();
        applyReported(d);
        assertTrue(dbSince(mark).contains("DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',2,"
                                          + "'/u01/app/oracle/sqldeveloper/dbascripts/');"));
    }

    @Test
    void unconfigureRefusesAWindowsServer() {
        JDialog d = openAction("Unconfigure...", "Unconfigure RMAN Action Jobs", conn, "RMAN Backup/Recovery", JOBS);
        set(d, "UNIX_WINDOWS", "Windows");
        // clickLater lets the test go on to wait for the modal message that the click raises.
        clickLater(onEdt(() -> button(d, "Apply")));
        assertEquals("Running RMAN scripts as scheduler jobs is not supported on Windows servers.", dismiss(waitForMessage(d)));
        // The dialog stays open after the refusal and is cancelled here.
        cancel(d);
    }

    @Test
    void viewAJobsLog() {
        assertTrue(listed(conn, "RMAN Backup/Recovery", JOBS).contains(SEEDED_JOB));
        JDialog d = openAction("View Log...", "View Job Log", conn, "RMAN Backup/Recovery", JOBS, SEEDED_JOB);
        assertEquals("Delete All Obsolete", value(d, "ACTION"));
        assertEquals("DELETE NOPROMPT OBSOLETE;", value(d, "LOG"));
        press(d, "Close");
    }

    @Test
    void viewTheLatestJobsLog() {
        List<String> jobs = listed(conn, "RMAN Backup/Recovery", JOBS);
        JDialog d = openAction("View Latest Log...", "View Job Log", conn, "RMAN Backup/Recovery", JOBS);
        // The latest log must belong to the last job in the listed order.
        assertEquals(jobs.get(jobs.size() - 1), value(d, "JOB_NAME"));
        assertTrue(value(d, "LOG").startsWith("DELETE NOPROMPT"));
        press(d, "Close");
    }

    @Test
    void runAnRmanScriptAsASchedulerJobWithANewCredential() {
        JDialog d = openAction("Delete All Obsolete...", "Delete All Obsolete", conn, "RMAN Backup/Recovery", "Backup Sets");
        assertEquals("Run as scheduler job", value(d, "RMANScriptProcessor/Type"));
        clickLater(onEdt(() -> (javax.swing.AbstractButton) find(d, "RMANScriptProcessor/Credential_Button")));
        JDialog credential = waitForDialog("New Credential");
        runOnEdt(() -> {
            List<JTextComponent> fields = all(credential, JTextComponent.class);
            // Values go into the credential dialog's text fields in component order; the last two
            // fields get the same value.
            String[] values = { "backup_os", "oracle", "secret", "secret" };
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
        press(credential, "OK");
        // Waits until the new credential is selected in the job dialog before reading the job
        // name.
        waitFor("the new credential", () -> "backup_os".equals(value(d, "RMANScriptProcessor/Credential")));
        String job = value(d, "RMANScriptProcessor/Job");

        int mark = dbMark();
        // After the run, a status query on the job's run details is logged, and the job then
        // appears under Backup Jobs with its credential shown in upper case.
        assertEquals("The RMAN job ran successfully.", applyReported(d));
        assertTrue(dbSince(mark).contains("select status \"STATUS\" from dba_scheduler_job_run_details where job_name = ?"));
        assertTrue(listed(conn, "RMAN Backup/Recovery", JOBS).contains(job));
        JDialog log = openAction("View Log...", "View Job Log", conn, "RMAN Backup/Recovery", JOBS, job);
        assertEquals("BACKUP_OS", value(log, "CREDENTIAL"));
        assertEquals("DELETE NOPROMPT OBSOLETE;", value(log, "LOG"));
        press(log, "Close");
    }
}
