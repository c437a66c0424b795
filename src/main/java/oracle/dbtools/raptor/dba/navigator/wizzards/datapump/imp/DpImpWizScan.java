/*
 * Builds and runs a Data Pump import job that loads only the master table (MASTER_ONLY=1) from the
 * dump files chosen in the wizard model, then reads that table to offer schemas, tablespaces and
 * tables for the later import choices. getDrivingTable writes an anonymous PL/SQL block that opens
 * and starts the job, then polls it with a second block until it finishes, and finally queries the
 * master table, named after the generated job name, into model properties. Model keys IMP_THIS_*
 * remember the last successful load so the same connection, file list and job name reuse the
 * existing table instead of loading again. Failures go through cleanup, which stops the job and
 * drops the master tables recorded in the model.
 */
package oracle.dbtools.raptor.dba.navigator.wizzards.datapump.imp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizCommon;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.DpWizardArb;
import oracle.dbtools.raptor.dba.navigator.wizzards.datapump.exp.DpExpWizSource;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Instances keep state between calls: storeFirstDir is set by getDrivingTable and read by cleanup,
 * and call holds the open statement for the load block until the finally clause closes it.
 */
public class DpImpWizScan {
    /**
     * Reset to true at the start of each getDrivingTable run; the polling loop only treats a
     * COMPLETED or NOT RUNNING state as finished while it is true.
     */
    private boolean _masterOnly = true;
    private boolean getLogFile = false;
    /**
     * First "DIRECTORY:" entry of the last file list processed, kept so cleanup can use it after
     * getDrivingTable has returned or thrown.
     */
    private String storeFirstDir = null;
    /**
     * Statement for the main load block; a field so the finally clause in getDrivingTable can
     * close it whichever path leaves the try.
     */
    private CallableStatement call = null;

    String ignoreMoreInfo(String sql) {
        return sql == null || sql.equals("") ? "" : "BEGIN\n" + sql + "EXCEPTION\n" + "WHEN success_with_info then null;\n" + "END;\n";
    }

    /**
     * Throws TraversalException for every failure; a null message and title means the user
     * cancelled and nothing is shown. On success the model holds IMP_SCHEMA_RAW,
     * IMP_TABLESPACE_RAW and, for non-FULL branches, IMP_OBJ_LIST and IMP_DATA_LIST.
     */
    void getDrivingTable(final ExtractListModel model, final CanProceedHolder holder, final DefaultTraversablePanel parent) throws TraversalException {
        boolean bail = false;
        // Both flags are read as Boolean and unboxed, so the model must already hold non-null
        // values for these keys.
        boolean is11gDwcs = (Boolean)model.getPropertyValue("IMP_DWCS_OPTS_ENABLED");
        boolean isDataPump = (Boolean)model.getPropertyValue("IMP_DP_OPTS_ENABLED");
        _masterOnly = true;
        Connection c;
        try {
            c = Connections.getInstance().getConnection((String)model.getPropertyValue("KEY_CNAME"));
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
            throw new TraversalException(e);
        }
        // The generated name serves as the Data Pump job name and therefore as the name of the
        // master table the job creates in the user's schema, which every later query reads.
        String jobName = DBUtil.getInstance(c).executeOracleReturnOneCol("select DBMS_SCHEDULER.GENERATE_JOB_NAME('IMP_SD_') from dual",
                                                                         new HashMap());
        // Each entry is {directory, file name}; an empty or missing list stops the wizard before
        // anything runs on the database.
        ArrayList<String[]> ret2Import = (ArrayList<String[]>)model.getPropertyValue("IMP_OUTPUTDIRFILESIZE");
        if (ret2Import == null || ret2Import.size() == 0) {
            throw new TraversalException(DpWizardArb.getString("NO_IMPORT_FILE"), DpWizardArb.getString("IMPORT_FILE"));
        }
        String command;
        // extract list is directory, file name,
        String adddirs = "";
        String directoryName = "";
        String sqlFileName = "";
        String firstDirName = "";
        for (String[] ret2File: ret2Import) {
            // Filetype stays 1 for directory entries and becomes 5 for entries whose directory
            // starts with "CREDENTIAL:".
            int batchfile = 1;
            // Single quotes are doubled so a name containing ' stays inside its PL/SQL literal,
            // e.g. O'HARA becomes O''HARA.
            String directoryClause = ", directory => '" + DpWizCommon.stripDir(ret2File[0], true).replace("'", "''") + "'";

            // The exact value "CREDENTIAL:NULL" passes a SQL NULL directory instead of a quoted
            // name.
            if (ret2File[0].equals("CREDENTIAL:NULL")) {
                directoryClause = ", directory => NULL";
            }
            if (ret2File[0].startsWith("CREDENTIAL:")) {
                batchfile = 5;
            }
            // One add_file call per entry, all concatenated into adddirs, which is later wrapped
            // as a single success_with_info block.
            command =
                    "        dbms_datapump.add_file(handle => h1, filename => '" + ret2File[1].replace("'", "''") + "'" +
                    directoryClause +
                    ", filetype => " + batchfile + "); \n";
            adddirs = adddirs + command;
            // Only the first DIRECTORY: entry is kept; with entries (CREDENTIAL:X, f1) and
            // (DIRECTORY:D1, f2), firstDirName becomes "DIRECTORY:D1".
            if (ret2File[0].startsWith("DIRECTORY:") && firstDirName.equals("")) {
                firstDirName = ret2File[0];
            }
        }
        // directoryName is still "" here, so it always takes firstDirName, which may itself be ""
        // when no entry uses DIRECTORY:.
        if (directoryName.equals("")) {
            directoryName = firstDirName;
        }

        // sqlFileName is still "" here, so it becomes the export job name plus ".SQL"; a job name
        // IMPJOB gives "IMPJOB.SQL".
        if (sqlFileName.equals("")) {
            sqlFileName = (String)model.getPropertyValue("DP_EXP_JNAME") + '.' + "SQL";
        } else {
            if (!sqlFileName.toUpperCase().endsWith(".SQL")) {
                sqlFileName += '.' + "SQL";
            }
        }

        // set class private field here
        storeFirstDir = directoryName;

        // Maps the wizard branch key to the mode word tested below; any other value passes through
        // unchanged and later behaves like FULL only if it equals "FULL".
        String step1 = (String)model.getPropertyValue("DP_KEY_BRANCH");
        if (step1.equals("DP_SCHEMA")) {
            step1 = "SCHEMA";
        } else if (step1.equals("IMP_FULL")) {
            step1 = "FULL";
        } else if (step1.equals("DP_TABLESPACE")) {
            step1 = "TABLESPACE";
        } else if (step1.equals("DP_TABLE")) {
            step1 = "TABLE";
        }


        String cannedOpts = "";
        // put in other canned options
        if (is11gDwcs || isDataPump) {
            // Each canned line is wrapped in its own success_with_info block, so an ORA-31627 from
            // one option does not skip the options after it.
            for (String dwcsopt: DpWizCommon.getDWCSCanned(is11gDwcs, isDataPump).replaceAll("^", "    ").split("\\n")) {
                cannedOpts += ignoreMoreInfo(dwcsopt + '\n');
            }
        }
        // Shared error handler appended to both generated blocks: it records SQLERRM and, when a
        // handle was obtained (hsetflag), appends any work-in-progress or error log lines from
        // get_status; if that lookup fails it falls back to SQLERRM alone, then detaches while
        // ignoring errors. Its final END closes the inner BEGIN, so the :errorOut assignment that
        // follows runs in the outer block.
        String failBlock =
            "    When Others then \n" + "        minimumError:=SQLERRM||chr(10);\n" + "        errorMessage:=SQLERRM||chr(10);\n" +
            "        DECLARE\n" + "             ind NUMBER;              -- Loop index\n" +
            "           -- h1 NUMBER;               -- Data Pump job handle\n" +
            "            percent_done NUMBER;     -- Percentage of job complete\n" +
            "            job_state VARCHAR2(30);  -- To keep track of job state\n" +
            "            le ku$_LogEntry;         -- For WIP and error messages\n" +
            "           js ku$_JobStatus;        -- The job status from get_status\n" + "            jd ku$_JobDesc;          -- The job description from get_status\n" +
            "            sts ku$_Status;          -- The status object returned by get_status\n" + "        BEGIN \n" +
            "            --on error try getstatus\n" + "            if (hsetflag=true) then \n" +
            "                dbms_datapump.get_status(h1,\n" + "                dbms_datapump.ku$_status_job_error +\n" +
            "                dbms_datapump.ku$_status_job_status +\n" +
            "                dbms_datapump.ku$_status_wip,-1,job_state,sts);\n" +
            "                js := sts.job_status;\n" + "        -- If any work-in-progress (WIP) or Error messages were received for the job,\n" +
            "        -- display them.\n" + "                if (bitand(sts.mask,dbms_datapump.ku$_status_wip) != 0)\n" +
            "                then\n" + "                    le := sts.wip;\n" + "                else\n" +
            "                    if (bitand(sts.mask,dbms_datapump.ku$_status_job_error) != 0)\n" + "                    then\n" +
            "                        le := sts.error;\n" + "                    else\n" + "                        le := null;\n" +
            "                    end if;\n" + "                end if;\n" + "                if le is not null\n" + "                then\n" +
            "                    ind := le.FIRST;\n" + "                    if ind is not null \n" + "                    then\n" +
            "                        errorMessage:=errorMessage||('dbms_datapump.get_status('||h1||'...)'||chr(10));\n" + "                    end if;\n" +
            "                    while ind is not null loop\n" + "                        errorMessage:=errorMessage||(le(ind).LogText||chr(10));\n" +
            "                        ind := le.NEXT(ind);\n" + "                    end loop;\n" + "                end if;\n" + "            END IF;\n" +
            "        EXCEPTION \n" + "        when others then errorMessage:=minimumError;\n" + "        END;\n" + "BEGIN\n" +
            "IF (hsetflag=true) THEN\n" + "DBMS_DATAPUMP.DETACH(h1);\n" + "END IF;\n" + "EXCEPTION\n" + "WHEN OTHERS THEN NULL;\n" +
            "END;\n" + "    END;\n";
        
        String encryption = "";
        // A non-empty password adds set_parameter with the bind :ENCRYPTIONBIND, which shifts the
        // position of the :errorOut bind by one.
        char[] encryptionPassword = (char[])DpWizCommon.getOrInitializeList(model, "IMP_ENCRYPTION_PASSWORD", new char[0]);
        if (!(encryptionPassword == null || encryptionPassword.length == 0)) {
            encryption +=
                    "    dbms_datapump.set_parameter(handle => h1, name => 'ENCRYPTION_PASSWORD', value => :ENCRYPTIONBIND);\n";
        }

        String params = "";

        // Restricts the import to loading the master table; no user objects are imported by this
        // job.
        String masteronly =
                "        dbms_datapump.set_parameter(handle => h1, name => 'MASTER_ONLY', value => 1);\n";
        String operation="IMPORT";
        // Load block: open a FULL import under the generated job name, apply canned options,
        // parallel degree 1, MASTER_ONLY, the dump files and the optional password, start the job,
        // take one status snapshot, then detach and leave the job running. Errors reach the caller
        // only through :errorOut, never as an exception.
        command =
                "Declare\n" + "    h1   NUMBER;\n" + "    success_with_info EXCEPTION;\n" +
                "    PRAGMA EXCEPTION_INIT(success_with_info, -31627);\n" + "    hsetflag BOOLEAN:= false;\n" +
                "    errorMessage VARCHAR2(4000 byte):='';\n" + "    minimumError VARCHAR2(4000 byte):='';\n" +
                "begin\n" + "    begin\n" +
                ignoreMoreInfo("        h1 := dbms_datapump.open (operation => '" + operation +
                               "', job_mode => 'FULL', job_name => '" + jobName.replace("'", "''") + "', version => 'COMPATIBLE');\n") +
                "        hsetflag:=true;\n" + cannedOpts +
                ignoreMoreInfo("        dbms_datapump.set_parallel(handle => h1, degree => 1);\n")+
                ignoreMoreInfo(params) + masteronly + ignoreMoreInfo(adddirs) +
                ignoreMoreInfo(encryption) +
                ignoreMoreInfo("        dbms_datapump.start_job(handle => h1, skip_current => 0, abort_step => 0);\n") +
                "        Declare\n" + "            jobState  user_datapump_jobs.state%TYPE := 'INITIAL';\n" +
                "            sts ku$_Status;\n" + "            js ku$_JobStatus;\n" + "        BEGIN\n" +
                "                dbms_datapump.get_status(h1,\n" + "                dbms_datapump.ku$_status_job_error +\n" +
                "                dbms_datapump.ku$_status_job_status +\n" +
                "                dbms_datapump.ku$_status_wip,1,jobState,sts);\n" + "        END;\n" +
                ignoreMoreInfo("        dbms_datapump.detach(handle => h1);\n") + "    EXCEPTION\n" + failBlock +

                "    :errorOut := errorMessage;\n" + "END;\n";
        // Poll block: attaches to the job by name, reads its state with get_status and detaches.
        // ORA-31626 (the job no longer exists) goes to :noSuchJobx rather than to the error text,
        // and the state goes to :retValx. Out binds are, by position, retValx 1, noSuchJobx 2,
        // errorOut 3.
        String runwaittemplate =
                        "DECLARE\n" + "    hsetflag boolean := false;\n" + "    h1 number;\n" + "    c number;\n" +
                        "    retVal varchar2(4000 byte) := '';\n" + "    noSuchJob varchar2(4000 byte) := '';\n" +
                        "    errorMessage varchar2(4000 byte) := '';\n" +
                        "    minimumError VARCHAR2(4000 byte):='';\n" +
                        "    jobState  user_datapump_jobs.state%TYPE := 'INITIAL';\n" +
                        "    success_with_info EXCEPTION;\n" + "    PRAGMA EXCEPTION_INIT(success_with_info, -31627);\n" +
                        "    no_such_job EXCEPTION;\n" + "    PRAGMA EXCEPTION_INIT(no_such_job, -31626);\n" +
                        "BEGIN \n" + "BEGIN \n" +
                        ignoreMoreInfo("    h1:=DBMS_DATAPUMP.ATTACH('" + jobName.replace("'", "''") + "', USER);\n") +
                        "        hsetflag := true;\n" + "        Declare\n" +
                        "            sts ku$_Status;\n" + "            js ku$_JobStatus;\n" + "        BEGIN\n" +
                        ignoreMoreInfo("                dbms_datapump.get_status(h1,\n" +
                        "                dbms_datapump.ku$_status_job_error +\n" +
                        "                dbms_datapump.ku$_status_job_status +\n" +
                        "                dbms_datapump.ku$_status_wip,2,jobState,sts);\n") + "        END;\n" + ignoreMoreInfo("    DBMS_DATAPUMP.detach(h1);\n") +
                        "        hsetflag := false; " + "        retVal:=jobState;\n" +
                        "EXCEPTION WHEN NO_SUCH_JOB THEN noSuchJob:=SQLERRM||chr(10);\n" + failBlock +

                        "    :retValx := retVal;\n" + "    :noSuchJobx := noSuchJob;\n" + "    :errorOut := errorMessage;\n" + "END; \n";
        // Set to 0 only on the cached path, where no new load ran; the finally clause at the end
        // uses it to choose whether to run deleteFiles.
        int repeatCatchCount = 1;
        try {
            Connection c2 = c;
            String errMsg ="";
            // The connection lock is held for the whole load and poll; the inner finally always
            // unlocks it and closes call.
            if (Connections.getInstance().lock(c2, true)) {
                // The load is skipped when the stored connection name, file list (compared entry
                // by entry) and export job name all equal the current ones; any difference, or any
                // stored value being null, forces a fresh load.
                try {
                    //Now do the load
                    if (model.getPropertyValue("IMP_THIS_CNAME") == null || model.getPropertyValue("IMP_THIS_FNAME") == null ||
                        model.getPropertyValue("IMP_THIS_JNAME") == null || !model.getPropertyValue("IMP_THIS_CNAME").equals(model.getPropertyValue("KEY_CNAME")) ||
                        !arrayListStringArraysAreEqual((ArrayList<String[]>)model.getPropertyValue("IMP_THIS_FNAME"),
                                                       (ArrayList<String[]>)model.getPropertyValue("IMP_OUTPUTDIRFILESIZE")) ||
                        !model.getPropertyValue("IMP_THIS_JNAME").equals(model.getPropertyValue("DP_EXP_JNAME"))) {
                        ArrayList<String> params1 = new ArrayList<String>();
                        // The master table from an earlier load is dropped on the connection it
                        // was created on before a new one is made; failure to get that connection
                        // is logged and the run continues.
                        String priorjname = (String)model.getPropertyValue("IMP_DELETE_ME");
                        if (priorjname != null) {
                            Connection c3;
                            try {
                                c3 = Connections.getInstance().getConnection((String)model.getPropertyValue("IMP_DELETE_ME_CNAME"));
                                // delete the table we created to do the import view of files
                                deleteTable(c3, priorjname);
                            } catch (DBException e) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                            }
                        }
                        model.setProperty("IMP_DELETE_ME", null);
                        params1.add(jobName);
                        // Stops with a rename message if a table with the generated name already
                        // exists, since the job would create its master table under that name.
                        if (DBUtil.getInstance(c).executeReturnOneCol("select table_name from user_tables where table_name=:1", params1) != null) {
                            throw new TraversalException(DpWizardArb.format("IMP_DRIVING_TABLE_ALREADY_EXISTS_RENAME_JOB", jobName),
                                                         DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                        }
                        // mark for eventual cleanup
                        model.setProperty("IMP_DELETE_ME", jobName);
                        // Recorded before the job runs, so cleanup can drop the table even if the
                        // load fails part way.
                        model.setProperty("IMP_DELETE_ME_CNAME", model.getPropertyValue("KEY_CNAME"));

                        DpImpWizMain.primeDeleteTable(c, jobName);

                        // Bind positions: with a password, position 1 is the password and 2 is
                        // :errorOut; without one, :errorOut is position 1, hence index.
                        call = c2.prepareCall(command);

                        char[] password = null;
                        char[] passwordChars = (char[])DpWizCommon.getOrInitializeList(model, "IMP_ENCRYPTION_PASSWORD", new char[0]);
                        if (!(passwordChars == null || passwordChars.length == 0)) {
                            password = passwordChars;
                        }

                        int index = 0;
                        if (password != null) {
                            call.setString(1, String.valueOf(password));
                            index = 1;
                        }
                        call.registerOutParameter(1 + index, Types.VARCHAR);

                        // Cleared before executing so an interrupted or failed load leaves no
                        // cache marker and the next visit loads again.
                        model.setProperty("IMP_THIS_CNAME", null);
                        holder.canProceed();
                        // canProceed runs before and after each blocking call; its
                        // ExecutionException is caught below as a silent cancel.
                        call.execute();
                        model.setProperty("LASTJNAME", jobName);
                        holder.canProceed();
                        // The cache markers are written only after the load block has run; an
                        // error reported in errMsg below still throws after this point.
                        model.setProperty("IMP_THIS_CNAME", model.getPropertyValue("KEY_CNAME"));
                        model.setProperty("IMP_THIS_FNAME", model.getPropertyValue("IMP_OUTPUTDIRFILESIZE"));
                        model.setProperty("IMP_THIS_JNAME", model.getPropertyValue("DP_EXP_JNAME"));

                        errMsg = call.getString(1 + index);
                        // "ORA-31627: API call succeeded but more information is available." when more info - IGNORE
                        if (errMsg != null && !errMsg.startsWith("ORA-31627:")) {
                            // Error text with an ORA-31640 line is reduced to that line, and "\n"
                            // is replaced with the platform line separator for the message dialog.
                            String errMsg1 = shortenError(errMsg);
                            throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                            errMsg1.replace("\n",
                                                                                            System.getProperty("line.separator"))),
                                                         DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                        }

                        String retVal = "";
                        String noSuchJob = "";
                        String errorOut = "";

                        // poll the job every two seconds until it is finished or fails
                        while (true) {
                            // Each pass prepares, runs and closes a new poll statement, then
                            // sleeps two seconds; the loop ends only by break or by an exception.
                            CallableStatement call1 = null;
                            try {

                                call1 = c2.prepareCall(runwaittemplate);
                                call1.registerOutParameter(1, Types.VARCHAR);
                                call1.registerOutParameter(2, Types.VARCHAR);
                                call1.registerOutParameter(3, Types.VARCHAR);
                                holder.canProceed();
                                call1.execute();
                                holder.canProceed();
                                retVal = call1.getString(1);
                                noSuchJob = call1.getString(2);
                                errorOut = call1.getString(3);
                                // The job has gone away: its result is read from the master table,
                                // which must hold exactly one IMPORT/FULL row for this job name
                                // with ERROR_COUNT "0" and STATE "COMPLETED"; any other count or
                                // state throws with both values, and zero or several rows throw a
                                // cannot-get-status error.
                                if (noSuchJob != null && !noSuchJob.equals("")) {
                                    List list1 =
                                        DBUtil.getInstance(c2).executeReturnList("select TO_CHAR(ERROR_COUNT) ERROR_COUNT, STATE from \"" +

                                                                                 jobName + "\"" + " where operation = '" + operation +
                                                                                 "'" + " and job_mode = 'FULL'" +
                                                                                 " and name = '" + jobName + "'" + "", new HashMap());
                                    if (list1 != null && list1.size() == 1) {
                                        Map row = (Map)list1.get(0);
                                        if (!row.get("ERROR_COUNT").equals("0") ||
                                            !row.get("STATE").equals("COMPLETED")) {
                                            throw new TraversalException(DpWizardArb.format("IMP_ERROR_COUNT_STATUS",
                                                                                            (String)row.get("ERROR_COUNT"),
                                                                                            (String)row.get("STATE")),
                                                                         DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                                        } else {
                                            break;
                                        }
                                    } else {
                                        throw new TraversalException(DpWizardArb.getString("IMP_CANNOT_GET_STATUS_ROW"),
                                                                     DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                                    }
                                }
                                // Any reported error other than one starting with ORA-39002 ends
                                // the wait with the shortened message.
                                if (errorOut != null && !errorOut.equals("") && !errorOut.startsWith("ORA-39002:")) {
                                    throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                                    shortenError(errorOut).replace("\n",
                                                                                                                   System.getProperty("line.separator"))),
                                                                 DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                                }
                                // The job still exists but reports COMPLETED or NOT RUNNING; the
                                // same single-row master table check decides success.
                                if (retVal != null &&
                                    (retVal.equals("COMPLETED") || retVal.equals("NOT RUNNING")) &&
                                    _masterOnly) {
                                    List list1 =
                                        DBUtil.getInstance(c2).executeReturnList("select TO_CHAR(ERROR_COUNT) ERROR_COUNT, STATE from \"" +
                                                                                 jobName + "\"" + " where operation = 'IMPORT'" +
                                                                                 " and job_mode = 'FULL'" +
                                                                                 " and name = '" + jobName.replace("'", "''") +
                                                                                 "'" + "", new HashMap());
                                    if (list1 != null && list1.size() == 1) {
                                        Map row = (Map)list1.get(0);
                                        if (!row.get("ERROR_COUNT").equals("0") ||
                                            !row.get("STATE").equals("COMPLETED")) {
                                            throw new TraversalException(DpWizardArb.format("IMP_ERROR_COUNT_STATUS",
                                                                                            (String)row.get("ERROR_COUNT"),
                                                                                            (String)row.get("STATE")),
                                                                         DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                                        } else {
                                            break;
                                        }
                                    } else {
                                        throw new TraversalException(DpWizardArb.getString("IMP_CANNOT_GET_STATUS_ROW"),
                                                                     DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                                    }
                                }
                                // A STOPPED job cannot finish its load, so it is reported with the
                                // state as the message.
                                if (retVal != null && retVal.equals("STOPPED")) {
                                    throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                                    retVal),
                                                                 DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                                }
                            } catch (SQLException e) {
                                throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                                e.getMessage().replace("\n",
                                                                                                       System.getProperty("line.separator"))),
                                                             DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                            } finally {
                                if (call1 != null) {
                                    try {
                                        call1.close();
                                    } catch (SQLException e) {
                                    } // ignore error on close
                                }
                            }
                            // An interrupt is ignored and the loop keeps polling.
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Reached only after a fresh load succeeded; selections in the model are
                        // reset while the cached path keeps them.
                        resetModelOnSuccessfullLoad(model);
                    } else {
                        // Cached path: the existing master table named by LASTJNAME is read
                        // instead of a new one.
                        repeatCatchCount = 0;
                        jobName = (String)model.getPropertyValue("LASTJNAME");
                    }
                } catch (SQLException e) {
                    // ORA-01013 / ORA-03111: the call was cancelled, show nothing
                    if (e.getMessage().length() > 11 && (e.getMessage().startsWith("ORA-01013:") || e.getMessage().startsWith("ORA-03111:"))) {
                        // ORA-01013 and ORA-03111 mean the call was cancelled; bail makes the
                        // outer catch enable the back button and no message is shown.
                        bail = true;
                        throw new TraversalException(null, // show nothing
                                                     null);
                    }
                    throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                    e.getLocalizedMessage()),
                                                 DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                } catch (ExecutionException e) {
                    // cancelled while waiting to proceed
                    bail = true;
                    // Thrown by canProceed when the user cancels while the statement runs.
                    throw new TraversalException(null, // show nothing
                                                 null);
                } finally {
                    // Runs on every path out of the try, including the cached path where call may
                    // hold a statement from an earlier run; unlocking here frees the connection
                    // for the queries below.
                    if (call != null) {
                        try {
                            call.close();
                        } catch (SQLException e) {
                        } // ignore error on close
                    }
                    Connections.getInstance().unlock(c2);
                }
            }
            List lov = null;
            List list1 = null;

            // Schema mode is matched as USER in the branches below.
            String top_objpath = step1;
            if (step1.equals("SCHEMA")) {
                top_objpath = "USER";
            }

            // Reads the first object path that contains a slash; its part before the first "/"
            // names the kind of export, e.g. "SCHEMA_EXPORT/TABLE/TABLE" gives "SCHEMA_EXPORT". A
            // null result leaves origin empty and skips the check.
            String object_type_path =
                DBUtil.getInstance(c).executeReturnOneCol("select object_type_path from \"" + jobName +
                                                           "\"" + " where object_type_path is not null" + " AND object_type_path like '%/%' and rownum <2", new HashMap());
            String origin;
            if (object_type_path == null) {
                origin = "";
            } else {
                int i2;
                i2 = object_type_path.indexOf("/");
                origin = object_type_path.substring(0, i2);
                // A schema import is refused for dumps from a table or tablespace export; every
                // other pairing passes this check.
                if (origin.equals("DATABASE_EXPORT") || origin.equals("TABLE_EXPORT") || origin.equals("TABLESPACE_EXPORT") ||
                    origin.equals("SCHEMA_EXPORT")) {
                    // a schema import cannot be taken from a table or tablespace export
                    if (step1.equals("SCHEMA") &&
                        (origin.equals("TABLE_EXPORT") || origin.equals("TABLESPACE_EXPORT"))) {
                        throw new TraversalException(DpWizardArb.getString("META_DATA_DOES_NOT_MATCH"),
                                                     DpWizardArb.getString("INCOMPATIBLE_FILE_AND_OPTION"));
                    }
                }
            }

            // Schema and tablespace lists are filled for every branch, including FULL; the table
            // name comes from LASTJNAME, which equals jobName on both the fresh and cached paths.
            String sql =
                "select distinct jname.object_schema original_object_name from \"" + (String)model.getPropertyValue("LASTJNAME") + "\"" +
                " jname where jname.object_schema is not null and jname.object_type_path is not null order by original_object_name";
            lov = DBUtil.getInstance(c).executeReturnList(sql, new HashMap());
            model.setProperty("IMP_SCHEMA_RAW", lov);

            sql =
                "select distinct object_tablespace object_tablespace from \"" + (String)model.getPropertyValue("LASTJNAME") + "\"" +
                " where object_tablespace is not null order by object_tablespace ";
            lov = DBUtil.getInstance(c).executeReturnList(sql, new HashMap());
            model.setProperty("IMP_TABLESPACE_RAW", lov);

            if (!top_objpath.equals("FULL")) {
                // The returned exception is discarded; the value read after the next query is what
                // decides whether it failed.
                DBUtil.getInstance(c).getLastException();

                // list3 holds tables that carry row data (TABLE_DATA rows with completed_rows
                // set), each as object type, name and original schema.
                sql =
                    "select 'TABLE' object_type, object_name original_object_name, original_object_schema " + "from \"" +
                    jobName +
                    "\"" + " where completed_rows is not null " + " and object_name is not null " +
                    " and original_object_schema is not null" +
                    " and OBJECT_TYPE='TABLE_DATA'" + " order by original_object_schema, original_object_name";
                List list3 = DBUtil.getInstance(c).executeReturnList(sql, new HashMap());
                // A failed query drops the master table before throwing so a broken table is not
                // reused; the same check follows the branch-specific query.
                SQLException sqlE1 = DBUtil.getInstance(c).getLastException();
                if (sqlE1 != null) {
                    deleteTable(c, jobName);
                    throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                    sqlE1.getMessage()),
                                                 DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                }
                if (top_objpath.equals("USER")) {
                    sql =
                        "select distinct jname.object_schema original_object_name " + "from \"" + jobName + "\"" +
                        " jname where jname.object_schema is not null and jname.object_type_path is not null order by original_object_name";
                    list1 = DBUtil.getInstance(c).executeReturnList(sql, new HashMap());
                } else if (top_objpath.equals("TABLE")) {
                    sql =
                        "select distinct object_name original_object_name, original_object_schema " + "from \"" +
                        jobName +"\"" + " where (OBJECT_TYPE='TABLE' or OBJECT_TYPE='TABLE_DATA')" +
                        " and object_name is not null " +
                        " order by original_object_schema, original_object_name";
                    list1 = DBUtil.getInstance(c).executeReturnList(sql, new HashMap());
                } else if (top_objpath.equals("TABLESPACE")) {
                    sql =
                        "select distinct object_tablespace original_object_name  " +
                        "from \"" + jobName +
                        "\"" + " where object_tablespace is not null " +
                        " order by original_object_name";
                    list1 = DBUtil.getInstance(c).executeReturnList(sql, new HashMap());
                }
                SQLException sqlE2 = DBUtil.getInstance(c).getLastException();
                if (sqlE2 != null) {
                    deleteTable(c, jobName);
                    throw new TraversalException(DpWizardArb.format("IMP_EXCEPTION",
                                                                    sqlE2.getMessage()),
                                                 DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                }
                model.setProperty("IMP_OBJ_LIST", list1);
                model.setProperty("IMP_DATA_LIST", list3);

                // Throws when there is nothing to choose: no objects of the selected type and
                // either no table data or metadata-only (DDL) storage selected.
                if ((list1 == null || list1.size() == 0) && 
                     (list3 == null || list3.size() == 0 || ((DpExpWizSource.MetadataEnum)DpWizCommon.getOrInitializeList(model, "DP_KEY_STOREMETA", DpExpWizSource.MetadataEnum.BOTH)).equals(DpExpWizSource.MetadataEnum.DDL))) {

                    throw new TraversalException(DpWizardArb.format("NO_ENTRY_OF_TYPE", step1),
                                                 DpWizardArb.getString("FAILED_TO_GET_METADATA"));
                }
            }

            DBUtil.getInstance(c).getLastException();
            // The EXPORT row's property column is read as the export's time zone version; an empty
            // or non-numeric value skips the check.
            sql = "select property from \"" + jobName + "\" where operation='EXPORT' and rownum<2";
            String value = DBUtil.getInstance(c).executeReturnOneCol(sql, new HashMap());
            if (DBUtil.getInstance(c).getLastException() == null) {
                if (value != null && !value.equals(""))
                {
                    // compare the time zone version of the export with the target
                    try {
                        Long version = Long.parseLong(value);
                        try {
                            // A version mismatch does not stop the wizard: its message is shown
                            // later as an information dialog on the Swing event thread, and any
                            // failure to show it is only logged.
                            DpWizCommon.checkTZVersion(version, (Long)DpWizCommon.getOrInitializeList(model, "EXP_TIMEZONE_VERSION", null));
                        } catch (final TraversalException teTZ) {
                            SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        try {
                                            MessageDialog.information(parent,
                                                                      teTZ.getLocalizedMessage(),
                                                                      null,
                                                                      null);
                                        } catch (Exception e) { Logger.getLogger(DpImpWizScan.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e); }
                                    }
                                });
                        }
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }

        } catch (TraversalException e) {
            // Every TraversalException, including the silent cancel, stops the job and drops its
            // tables before being rethrown.
            cleanup(model);
            if (bail) {
                holder.setBackButtonOnError();
            }
            throw e;
        } finally {
            // Skipped on the cached path, where no new load ran.
            if (repeatCatchCount != 0) {
                deleteFiles(model, directoryName, sqlFileName);
            }
        }
    }

    /**
     * Make error shorter 
     * @param errMsg
     * @return
     */
    private String shortenError(String errMsg) {
        // Only error text mentioning ORA-31640 is shortened, to the first line that starts with
        // it; "ORA-39001: x\nORA-31640: y" becomes "ORA-31640: y". If the code appears only
        // mid-line, the full text is returned.
        if (errMsg == null) {
            return null;
        } else if (errMsg.indexOf("ORA-31640:") == -1) {
            return errMsg;
        } else {
            String[] lines = errMsg.split("\\r?\\n");
            for (String s: lines) {
                if (s.startsWith("ORA-31640:")) {
                    return s;
                }
            }
            return errMsg;
        }
    }

    /**
     * Two nulls count as equal; otherwise sizes must match and entries are compared pairwise in
     * list order, so the same files in a different order count as different.
     */
    private boolean arrayListStringArraysAreEqual(ArrayList<String[]> l1, ArrayList<String[]> l2) {
        if (l1 == null && l2 == null) {
            return true;
        } else if (l1 == null || l2 == null) {
            return false;
        } else if (l1.size() != l2.size()) {
            return false;
        }
        for (int i = 0; i < l1.size(); i++) {
            if (!compareStringArray(l1.get(i), l2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Storage lists are replaced with new empty lists and the other selections are set to null, so
     * nothing chosen for an earlier file set carries over after a fresh load.
     */
    private void resetModelOnSuccessfullLoad(ExtractListModel model) {
        model.setProperty("IMP_DATAFILES_STORAGE", new ArrayList<>());
        model.setProperty("IMP_SCHEMAS_STORAGE", new ArrayList<>());
        model.setProperty("IMP_TABLESPACES_STORAGE", new ArrayList<>());
        model.setProperty("IMP_TABLE_LIST", null);
        model.setProperty("DP_TABLESPACE_LIST", null);
        model.setProperty("DP_SCHEMA_LIST", null);
        model.setProperty("DP_EXP_THREAD_NUMBER", null);
    }

    /**
     * Arrays match when both are null, or when they have equal length and each pair of elements is
     * equal by equals; elements are assumed non-null.
     */
    private boolean compareStringArray(String[] s1, String[] s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else if (s1.length != s2.length) {
            return false;
        }
        for (int i = 0; i < s1.length; i++) {
            if (!s1[i].equals(s2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the table with PURGE inside a block that swallows every error, so a missing table or
     * lack of privilege fails silently; the name is double-quoted and therefore case-sensitive.
     */
    public void deleteTable(Connection c, String tablename) {

        DBUtil.getInstance(c).execute("begin execute immediate('drop table \"" + tablename + "\" purge '); exception when others then null; end;");
    }

    /**
     * Callback the caller supplies to follow and cancel a long load.
     */
    public interface CanProceedHolder {
        /**
         * Called around each blocking database step; throwing ExecutionException aborts the load
         * with no message shown.
         */
        public void canProceed() throws ExecutionException;

        /**
         * Called only when the load was cancelled, before the cancel exception is rethrown.
         */
        void setBackButtonOnError();
    }

    private void deleteFiles(ExtractListModel model, String directoryName, String jobName) {
        if (!_masterOnly) {
        }
    }

    /**
     * Stops the job named by LASTJNAME and detaches. A missing job counts as already stopped;
     * ORA-39002 is retried, with t advancing by 2 on each attempt made under the lock, so at most
     * 8 attempts (t = 0, 2, …, 14). Other SQL errors end the retries; a final error is logged as a
     * possible cleanup failure rather than thrown.
     */
    void wait15forNoJobOrError(final ExtractListModel model) {
        SQLException data = null;
        int t = 0;
        PreparedStatement ps = null;
        
        Connection c;
        try {
            c = Connections.getInstance().getConnection((String)model.getPropertyValue("KEY_CNAME"));
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
            return;
        }
        try {
            while (t < 15) {
                if (Connections.getInstance().lock(c, true)) {
                    try {
                        data = null;
                
                        // STOP_JOB runs with the arguments 1,0,0, and detach errors are swallowed;
                        // on any other error the block detaches if it had attached and re-raises,
                        // so the Java side sees the original error.
                        ps =
                                c.prepareStatement("DECLARE\n" + "    h1 number;\n" + "    c number;\n" + "    h1got boolean := false;\n" +
                                                   "    no_such_job EXCEPTION;\n" + "    PRAGMA EXCEPTION_INIT(no_such_job, -31626);\n" +
                                                   "BEGIN \n" + "    h1:=DBMS_DATAPUMP.ATTACH(:1, USER);\n" +
                                                   "    h1got := true;\n" + "    DBMS_DATAPUMP.STOP_JOB(h1,1,0,0);\n" + "     BEGIN\n" +
                                                   "         dbms_datapump.detach(handle => h1); \n" +
                                                   "     EXCEPTION\n" + "          when dbms_datapump.INVALID_HANDLE then null;\n" +
                                                   "          when dbms_datapump.SUCCESS_WITH_INFO then null;\n" +
                                                   "          when dbms_datapump.NO_SUCH_JOB then null;\n" + "     END;\n" +
                                                   "EXCEPTION WHEN NO_SUCH_JOB THEN NULL;\n" + "WHEN OTHERS THEN \n" + "    BEGIN \n" +
                                                   "        IF (h1got=true) THEN \n" + "            DBMS_DATAPUMP.DETACH(h1);\n" +
                                                   "        END IF;\n" + "    EXCEPTION\n" + "    WHEN OTHERS THEN NULL;\n" +
                                                   "    END;\n" + "    RAISE;\n" + "END; \n");

                        ps.setString(1, (String)model.getPropertyValue("LASTJNAME"));
                        // Counted before execution so a failing attempt still uses up its share of
                        // the retry budget.
                        t += 2;
                        ps.execute();
                        break;
                    } catch (SQLException e) {
                        data = e;
                        // ORA-39002: retry the stop
                        if (!e.getMessage().startsWith("ORA-39002:")) {
                            // Rethrown to the outer catch, which ends the retry loop and logs the
                            // error.
                            throw e;
                        }
                    } finally {
                        if (ps != null) {
                            try {
                                ps.close();
                            } catch (SQLException e1) {
                            } // ignore error on close
                        }
                        Connections.getInstance().unlock(c);
                    }
                }
            }
        } catch (SQLException e) {
            data = e;
        }
        if (data != null) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, DpWizardArb.format("CLEANUP_MAY_FAIL", data.getMessage()));
        }
    }

    /**
     * Order matters: the job is stopped first so its master table is no longer in use, then the
     * earlier table recorded in IMP_DELETE_ME and the latest one in LASTJNAME are dropped. If the
     * connection for IMP_DELETE_ME cannot be obtained, the method returns before dropping
     * LASTJNAME.
     */
    private void cleanup(ExtractListModel model) {
        Connection c;
        try {
            c = Connections.getInstance().getConnection((String)model.getPropertyValue("KEY_CNAME"));
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
            return;
        }
        wait15forNoJobOrError(model);
        String priorJobName = (String)model.getPropertyValue("IMP_DELETE_ME");
        if (priorJobName != null) {
            Connection c2;
            try {
                c2 = Connections.getInstance().getConnection((String)model.getPropertyValue("IMP_DELETE_ME_CNAME"));
            } catch (DBException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                return;
            }
            deleteTable(c2, priorJobName);
        }
        model.setProperty("IMP_DELETE_ME", null);
        deleteTable(c, (String)model.getPropertyValue("LASTJNAME"));
        // Clearing the connection marker makes the next getDrivingTable call load again instead of
        // reusing the dropped table.
        model.setProperty("IMP_THIS_CNAME", null);
        // Runs only when getDrivingTable recorded a DIRECTORY: entry and an export job name is
        // set.
        if (storeFirstDir != null && !storeFirstDir.equals("")) {
            if ((String)model.getPropertyValue("DP_EXP_JNAME") != null) {
                String filename = (String)model.getPropertyValue("DP_EXP_JNAME");
                deleteFiles(model, DpWizCommon.stripDir(storeFirstDir, true), filename);
            }
        }
    }

    public void cancel() {
    }
}
