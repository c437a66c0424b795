package oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors;

import java.awt.Dialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Processes the RMAN script of a dialog as its RMANScriptProcessorActionControl chose: saves it to a file, or runs it
 * on the database server as a scheduler job of the program SQLDEV$DBA_CHILD (which configuring the server created).
 * A job run puts the script and latest.properties in the server's dbascripts folder, starts the job and polls its
 * status once a second until the job ends or processing is cancelled.
 */
public class RMANScriptProcessor implements ScriptProcessor {
    
    /**
     * The dialog of a script that restarts the database, or null.
     */
    private ActionDialog _dialog;
    
    private volatile boolean _cancelled;
    
    private String _successMessage;
    
    private String _failureMessage;
    
    public RMANScriptProcessor() {
    }
    
    /**
     * @param dialog the dialog of a script that restarts the database: once the job has run, the IDE's connection
     *               is closed and the dialog's object cleared, as SQLPLUSScriptProcessor does for its restart.
     */
    public RMANScriptProcessor(ActionDialog dialog) {
        _dialog = dialog;
    }

    @Override
    public String getScriptEditorTabName() {
        return DbaNavigatorResources.getString("RMAN_TAB");
    }
    
    @Override
    public BasicEditorPane getEditorPane() {
        return EditorFactory.createIdeEditorPane();
    }

    /**
     * Processing can be cancelled while it waits for the job to end.
     */
    @Override
    public boolean isCancellable() {
        return true;
    }
    
    /**
     * Stop waiting for the job.
     */
    public void cancel() {
        _cancelled = true;
    }

    @Override
    public String getSuccessMessage() {
        return _successMessage;
    }

    @Override
    public String getFailureMessage(Exception e) {
        String message = _failureMessage;
        String excepMessage = e.getLocalizedMessage();
        if (excepMessage != null) {
            message += "\n- " + excepMessage;
        }
        return message;
    }

    @Override
    public void processScript(ScriptProcessorContext context) throws Exception {
        // Reset for each run, so a cancel left over from an earlier run does not end this run's
        // wait at once.
        _cancelled = false;
        String type = context.getParameter(RMANScriptProcessorActionControl.PROCESSING_TYPE);
        // Any other type, null included, saves the script to a file.
        if (RMANScriptProcessorActionControl.RUN_SCHEDULER_JOB.equals(type)) {
            runSchedulerJob(context);
        } else {
            saveToFile(context.getScript(), context.getParameter(RMANScriptProcessorActionControl.SCRIPT_FILE_PATH));
        }
    }
    
    private void saveToFile(String script, String filePath) throws IOException {
        // Set first, so that any exception from here on is reported as a failed save.
        _failureMessage = DbaNavigatorResources.getString("FILE_SAVE_FAILURE");
        // A null or empty path fails before any file is opened.
        if (filePath == null || filePath.equals("")) {
            throw new FileNotFoundException(DbaNavigatorResources.getString("FILE_NOT_SPECIFIED"));
        }
        File scriptFile = new File(filePath);
        FileWriter fw = new FileWriter(scriptFile);
        try {
            fw.write(script);
        } finally {
            fw.close();
        }
        _successMessage = DbaNavigatorResources.format("FILE_SAVE_SUCCESS", filePath);
        // The default folder is remembered only once the write has succeeded.
        RMANScriptProcessorActionControl.updateDefaultSaveDir(scriptFile.getAbsolutePath());
    }
    
    private void runSchedulerJob(ScriptProcessorContext context) throws Exception {
        // Until the job is started, an error is reported as a scheduler job failure. From the wait
        // on, it is reported as an RMAN script failure.
        _failureMessage = DbaNavigatorResources.getString("SCHEDULER_JOB_FAILURE");
        Connection conn = context.getConnection();
        String jobName = context.getParameter(RMANScriptProcessorActionControl.JOB_NAME);
        String credential = context.getParameter(RMANScriptProcessorActionControl.CREDENTIAL);
        // The dialog title, or "" when the parent is not a Dialog. It goes into latest.properties
        // and into the job's comments.
        String action = context.getParent() instanceof Dialog ? ((Dialog) context.getParent()).getTitle() : "";
        
        String home = DbaUtil.getServerHome(conn);
        if (home == null) {
            // Without the server home, no paths can be built.
            throw new Exception();
        }
        // Any backslash in the home means backslash paths. For example, "C:\app\oracle" gives
        // "C:\app\oracle\sqldeveloper\dbascripts\".
        String delim = home.contains("\\") ? "\\" : "/";
        if (!home.endsWith(delim)) {
            home += delim;
        }
        String dbascripts = home + "sqldeveloper" + delim + "dbascripts" + delim; // NOI18N
        // '$' in the job name becomes '_' in the file names. For example, job A$1 gives the files
        // A_1.rman and A_1.log.
        String prefix = dbascripts + jobName.replace('$', '_');
        
        // The three calls run under the connection's lock and are committed together.
        // latest.properties and the script are written before the job that reads the script path
        // is started. If the lock is not obtained, nothing is written and processing fails.
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil dbutil = DBUtil.getInstance(conn);
                execute(dbutil, conn, "putFile", "PATH", dbascripts + "latest.properties", "CREDENTIAL", credential, // NOI18N
                        "CONTENTS", "job=" + jobName + "\naction=" + action + "\n"); // NOI18N
                execute(dbutil, conn, "putFile", "PATH", prefix + ".rman", "CREDENTIAL", credential, // NOI18N
                        "CONTENTS", context.getScript());
                execute(dbutil, conn, "runChildJob", "JOB_NAME", jobName, "COMMENTS", action, // NOI18N
                        "SCRIPT_PATH", prefix + ".rman", "LOG_PATH", prefix + ".log", "CREDENTIAL", credential);
                conn.commit();
            } finally {
                Connections.getInstance().unlock(conn);
            }
        } else {
            throw new Exception();
        }
        // The credential is remembered only once the job has been started.
        RMANScriptProcessorActionControl.updateDefaultCredential(credential);
        
        _failureMessage = DbaNavigatorResources.getString("RMAN_SCRIPT_FAILURE");
        // A cancelled wait returns null. That is not SUCCEEDED, so the run ends as a failure.
        String status = waitForJobCompletion(conn, jobName);
        if (!"SUCCEEDED".equals(status)) { // NOI18N
            throw new Exception(status);
        }
        _successMessage = DbaNavigatorResources.getString("RMAN_SCRIPT_SUCCESS");
        // The connection is closed only after the job succeeded, because the script restarted the
        // database.
        if (_dialog != null) {
            Connections.getInstance().closeConnection(context.getConnectionName());
            _dialog.setDBObject(null);
        }
    }
    
    /**
     * Run the query with the binds given as name, value pairs; throw its error.
     */
    private static void execute(DBUtil dbutil, Connection conn, String queryId, String... binds) throws Exception {
        Map<String, String> namevals = new HashMap<String, String>();
        // binds must have an even length: name at i, value at i + 1.
        for (int i = 0; i < binds.length; i += 2) {
            namevals.put(binds[i], binds[i + 1]);
        }
        if (!dbutil.execute(getQuery(conn, queryId), namevals)) {
            throw dbutil.getLastException();
        }
    }
    
    /**
     * Poll the job's status once a second until it has one.
     * @return the job's status, or null when processing was cancelled
     */
    private String waitForJobCompletion(Connection conn, String jobName) throws SQLException, InterruptedException {
        Map<String, String> namevals = new HashMap<String, String>();
        namevals.put("JOB_NAME", jobName);
        while (!_cancelled) {
            String status = null;
            // A round in which the lock is not obtained gives no status and waits another second.
            if (Connections.getInstance().lock(conn)) {
                try {
                    status = DBUtil.getInstance(conn).executeReturnOneCol(getQuery(conn, "queryJob"), namevals); // NOI18N
                    conn.commit();
                } finally {
                    Connections.getInstance().unlock(conn);
                }
            }
            // A null status, whether from the query or from a missed lock, means poll again.
            if (status != null) {
                return status;
            }
            Thread.sleep(1000);
        }
        return null;
    }
    
    private static String getQuery(Connection conn, String id) {
        return Utils.getQuery(RMANScriptProcessor.class, conn, id);
    }
}
