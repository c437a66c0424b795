/*
 * Builds the settings for a basic database backup, turns them into an RMAN script, and either
 * saves that script to a local file or runs it on the server as a scheduler job.
 * initBasicBackupModel must run first. It reads the archive log mode and creates the script
 * processor, one property set per backup kind, and the card control whose selected label picks
 * DISK, TAPE or BOTH. getBackupSummary and getRMANScript read the current control values on every
 * call, so they always reflect the latest choices. processScript dispatches on the processing
 * type. The job path writes files over the connection, starts the job, then polls until the job
 * ends or the shared cancel flag is set.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupwizards;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backupjobs.DiskEncryptionActionGroup;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.controls.CardLayoutActionControl;
import oracle.dbtools.raptor.ui.controls.PropertyPanelActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class BasicBackupModel extends AbstractModelObject {

    /**
     * Card control with one properties card per Op. Its value is the display label of the selected
     * Op, which the summary and script builders compare against Op.toString().
     */
    private CardLayoutActionControl _backupOp;
    /**
     * Holds the processing type, job name, credential and file path controls that decide how and
     * where the generated script goes.
     */
    private RMANScriptProcessorActionControl _RMANScriptProcessor;
    private DiskProperties _diskProperties;
    private TapeProperties _tapeProperties;
    /**
     * A separate instance from _tapeProperties, so the BOTH card keeps its tape settings apart
     * from those on the TAPE card.
     */
    private TapeProperties _diskAndTapeProperties;
    /**
     * Read once at init. When false, every generated script is wrapped in a shutdown, a mount and
     * a reopen of the database.
     */
    private boolean _archiveLogMode;
    /**
     * Set by cancelProcessScript or by an interrupt while sleeping, and read by the polling loop
     * in waitForJobCompletion. It is reset at the start of each processScript call.
     */
    private boolean _processScriptCancelled;

    public static final String BACKUPOP = "BACKUPOP";

    /**
     * Backup kinds. toString returns the localized label, which is also the value the card control
     * reports for the selected kind, so every comparison in this class depends on these labels
     * differing.
     */
    public static enum Op {
        DISK (DbaNavigatorResources.getString("DISK_BACKUP")),
        TAPE(DbaNavigatorResources.getString("TAPE_BACKUP")),
        BOTH(DbaNavigatorResources.getString("DISK_AND_TAPE_BACKUP"));

        private String _display;

        private Op(String display) {
            _display = display;
        }

        public String toString() {
            return _display;
        }
    };
    
    /**
     * Must run before any other method. Until then the getters return null, and the summary and
     * script builders throw NullPointerException on the unset controls.
     */
    public void initBasicBackupModel (Connection connection) {
        _archiveLogMode = DbaUtil.isArchiveLogMode(connection);
        _RMANScriptProcessor = new RMANScriptProcessorActionControl (connection, "backup.rman", _archiveLogMode, true);
        // The script processor is created first because DiskProperties takes it as an argument.
        _diskProperties = new DiskProperties (connection, _RMANScriptProcessor);
        _tapeProperties = new TapeProperties (connection);
        // A second TapeProperties on the same connection backs the BOTH card.
        _diskAndTapeProperties = new TapeProperties (connection);
        
        EnumMap<Op, ActionControl> backupOpChoices = new EnumMap<Op, ActionControl> (Op.class);

        backupOpChoices.put(Op.DISK, createDiskPropertiesCard (getDiskProperties()));
        backupOpChoices.put(Op.TAPE, createTapePropertiesCard (getTapeProperties()));
        backupOpChoices.put(Op.BOTH, createTapePropertiesCard (getDiskAndTapeProperties()));
   
        _backupOp = new CardLayoutActionControl("", DbaNavigatorResources.getString("BACKUP_TYPE_LABEL"), CardLayoutPanel.Type.PLAIN, backupOpChoices);
    }

    public boolean isArchiveLogMode() {
        return _archiveLogMode;
    }

    public CardLayoutActionControl getBackupOp() {
        return _backupOp;
    }

    public RMANScriptProcessorActionControl getRMANScriptProcessor() {
        return _RMANScriptProcessor;
    }

    public DiskProperties getDiskProperties() {
        return _diskProperties;
    }

    public TapeProperties getTapeProperties() {
        return _tapeProperties;
    }

    public TapeProperties getDiskAndTapeProperties () {
        return _diskAndTapeProperties;
    }

    /**
     * Builds the readable summary in two parts: the backup kind with its settings, then the
     * processing type with its target. For example, a TAPE backup run as a scheduler job gives the
     * tape heading and three ' o ' lines for recovery window, parallelism and library parameters.
     * It then gives the job heading with credential and job name lines, plus the restart warning
     * when archive log mode is off.
     */
    public String getBackupSummary() {
        StringBuffer result = new StringBuffer();
        TapeProperties tapeProperties = null;
        String opStr = _backupOp.getValue().get();
        if (Op.DISK.toString().equals(opStr)) {
            result.append(DbaNavigatorResources.getString("BACKUP_WIZ_DISK_BACKUP_SUMMARY"));
            // The encryption flag is stored as text, so Boolean.parseBoolean treats anything other
            // than a case-insensitive 'true' as off.
            if (Boolean.parseBoolean(getDiskProperties().getDiskEncryptionActionGroup().getUseEncryptionCtl().getValue().get())) {
                result.append("\n\n");
                result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_DISK_ENCRYPTION_SUMMARY")).append(' ').append(getDiskProperties().getDiskEncryptionActionGroup().getAlgorithmCtl().getValue().get());
            }
        } else {
            if (Op.TAPE.toString().equals(opStr)) {
                tapeProperties = getTapeProperties();
                result.append(DbaNavigatorResources.getString("BACKUP_WIZ_TAPE_BACKUP_SUMMARY"));
            } else {
                tapeProperties = getDiskAndTapeProperties();
                result.append(DbaNavigatorResources.getString("BACKUP_WIZ_DISK_AND_TAPE_BACKUP_SUMMARY"));
            }
            result.append("\n\n");
            result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_RECOVERY_WINDOW_SUMMARY")).append(' ').append(tapeProperties.getRecoveryWindow().getValue().get());
            result.append("\n");
            result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_TAPE_PARALLELISM_SUMMARY")).append(' ').append(tapeProperties.getTapeParallelism().getValue().get());
            result.append("\n");
            result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_TAPE_LIB_PARAMS_SUMMARY")).append(' ').append(tapeProperties.getLibraryParams().getValue().get());
        }

        result.append("\n\n");
        // The processing type decides the second part of the summary: job details for a scheduler
        // run, otherwise the target file path.
        String processingTypeStr = _RMANScriptProcessor.getProcessingTypeCtl().getValue().get();
        if (RMANScriptProcessorActionControl.RUN_SCHEDULER_JOB.equals(processingTypeStr)) {
            result.append(DbaNavigatorResources.getString("BACKUP_WIZ_RUN_SCHEDULER_JOB_SUMMARY"));
            result.append("\n\n");
            result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_RUN_JOB_CREDENTIAL_SUMMARY")).append(' ').append(_RMANScriptProcessor.getCredentialCtl().getValue().get());
            result.append("\n");
            result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_RUN_JOB_NAME_SUMMARY")).append(' ').append(_RMANScriptProcessor.getJobNameCtl().getValue().get());
            // Without archive log mode the generated script shuts down and restarts the database,
            // so the summary warns about it.
            if (!isArchiveLogMode()) {
                result.append("\n\n");
                result.append(DbaNavigatorResources.getString("BACKUP_WIZ_RESTART_WARNING"));
                result.append("\n");
            }
            result.append("\n");
        } else {
            result.append(DbaNavigatorResources.getString("BACKUP_WIZ_FILE_SAVE_SUMMARY"));
            result.append("\n\n");
            result.append(" o ").append(DbaNavigatorResources.getString("BACKUP_WIZ_FILE_NAME_SUMMARY")).append(' ').append(_RMANScriptProcessor.getFilePathCtl().getValue().get());
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * Picks the script builder by comparing the selected card label with each Op label. A label
     * that matches neither DISK nor TAPE also yields the disk-and-tape script.
     */
    public String getRMANScript() {
        StringBuffer result = new StringBuffer();
        String opStr = _backupOp.getValue().get();
        if (Op.DISK.toString().equals(opStr)) {
            appendDiskScript(result);
        } else if (Op.TAPE.toString().equals(opStr)) {
            appendTapeScript(result);
        } else {
            appendDiskAndTapeScript(result);
        }
        return result.toString();
    }

    /**
     * Only ends the polling loop in waitForJobCompletion. This class does nothing to a job that
     * has already been started on the server.
     */
    public void cancelProcessScript() {
        _processScriptCancelled = true;
    }

    /**
     * Clears the cancel flag, then either runs the script as a scheduler job or saves it to the
     * chosen file, and both paths report through result. When archive log mode is off the user
     * must confirm the restart. If they decline, nothing runs and result is left as it was.
     */
    public void processScript(Connection connection, String logPrefix, TaskResult result) {
        _processScriptCancelled = false;
        String processingTypeStr = getRMANScriptProcessor().getProcessingTypeCtl().getValue().get();
        if (RMANScriptProcessorActionControl.RUN_SCHEDULER_JOB.equals(processingTypeStr)) {
            boolean doRun = false;
            if (isArchiveLogMode()) {
                doRun = true;
            } else {
                // Without archive log mode the database must be restarted, so ask first
                doRun = MessageDialog.confirm(Ide.getMainWindow(), DbaNavigatorResources.getString("RESTART_DATABASE_MESSAGE"), DbaNavigatorResources.getString("RESTART_DATABASE_TITLE"), null);
            }
            if (doRun) {
                // The script is regenerated here from the current control values, not taken from
                // the summary panel.
                runSchedulerJob (connection, logPrefix, getRMANScript(), getRMANScriptProcessor().getJobNameCtl().getValue().get(), getRMANScriptProcessor().getCredentialCtl().getValue().get(), result);
            }
        } else {
            saveToFile (getRMANScript(), getRMANScriptProcessor().getFilePathCtl().getValue().get(), result);
        }
    }
    
    /**
     * Maps the two stages to a message. If the job cannot be started, the scheduler failure text
     * is used. If the job ends without SUCCEEDED, or the wait is cancelled, the script failure
     * text is used. Only a SUCCEEDED job sets status to true.
     */
    private void runSchedulerJob (Connection connection, String logPrefix, String rmanScript, String jobName, String credential, TaskResult result) {
        boolean status = false;
        String message = null;
        
        if (!runJob(connection, logPrefix, rmanScript, jobName, credential)) {
            message = DbaNavigatorResources.getString("SCHEDULER_JOB_FAILURE");
        } else if (!waitForJobCompletion (connection, jobName)) {
            message = DbaNavigatorResources.getString("RMAN_SCRIPT_FAILURE");
        }  else {
            message = DbaNavigatorResources.getString("RMAN_SCRIPT_SUCCESS");
            status = true;
        }
        result.setMessage(message);
        result.setStatus(status);
    }
    
    /**
     * Writes a properties file and the script through the putFile query, then starts the job with
     * the runChildJob query. Each step runs only if the previous write returned true, and each is
     * committed right after it runs. A SQLException at any step makes the result false.
     */
    private boolean runJob (Connection connection, String logPrefix, String rmanScript, String jobName, String credential) {
        boolean status = true;
        String oraDir = DbaUtil.getServerHome (connection);
        String propertiesPath = null;
        String rmanScriptPath = null;
        String logPath = null;
        
        // The separator is chosen from the server home: any backslash means Windows-style paths,
        // otherwise forward slashes. For example, 'C:\app\db' becomes 'C:\app\db\', and the
        // dbascripts paths below it use backslashes.
        String delim = "/"; //Unix is default
        if (oraDir.contains("\\")) { 
            delim = "\\";
        }
        if (!oraDir.endsWith(delim)) {
            oraDir = oraDir + delim;
        }
        String dbascripts = oraDir +"sqldeveloper" +delim +"dbascripts"+delim; // NOI18N
        propertiesPath = dbascripts + "latest.properties";
        // Dollar signs in the job name become underscores in the file names, so a job named BK$1
        // writes BK_1.rman and BK_1.log. The job itself keeps its original name.
        String prefix = dbascripts+jobName.replace('$', '_');
        rmanScriptPath = prefix+".rman";
        logPath = prefix+".log";
        
        // All database work is done while holding the shared connection lock, which is released in
        // finally. If the lock is not obtained, nothing is written or run.
        if (Connections.getInstance().lock (connection)) {

            try {
                DBUtil dbutil = DBUtil.getInstance(connection);
                // Turns on error raising so that failures surface as SQLException in the catch
                // below.
                dbutil.setRaiseError(true);

                // Write the properties file...
                
                StringBuffer propertyStr = new StringBuffer ();
                // The properties file holds two lines, job=<jobName> and action=<logPrefix>, and
                // is written as latest.properties next to the script.
                propertyStr.append("job="); // NOI18N
                propertyStr.append(jobName);
                propertyStr.append('\n');
                propertyStr.append("action="); // NOI18N
                propertyStr.append(logPrefix);
                propertyStr.append('\n');
                                
                Map<String,String> namevals = new HashMap<String,String> ();
                namevals.put("PATH", propertiesPath);  // NOI18N
                namevals.put("CREDENTIAL", credential);  // NOI18N
                namevals.put("CONTENTS", propertyStr.toString());  // NOI18N

                // The putFile query receives the target path, credential and contents as named
                // values. The commit follows whatever the returned status is.
                status = dbutil.execute(getQuery (connection, "putFile"), namevals);
                connection.commit();

                if (status) {
                    // Write the RMAN script...
                    namevals = new HashMap<String,String> ();
                    namevals.put("PATH", rmanScriptPath);  // NOI18N
                    namevals.put("CREDENTIAL", credential);  // NOI18N
                    namevals.put("CONTENTS", rmanScript);  // NOI18N

                    status = dbutil.execute(getQuery (connection, "putFile"), namevals);
                    connection.commit();
                }

                
                if (status) {
                    // Run the job...
                    namevals = new HashMap<String,String> ();
                    namevals.put("JOB_NAME", jobName);
                    namevals.put("COMMENTS", logPrefix);
                    namevals.put("SCRIPT_PATH", rmanScriptPath);
                    namevals.put("LOG_PATH", logPath);
                    namevals.put("CREDENTIAL", credential);

                    dbutil.execute(getQuery (connection, "runChildJob"), namevals); // NOI18N
                    connection.commit();
                    // The credential becomes the remembered default only after the job request has
                    // been executed without an exception.
                    RMANScriptProcessorActionControl.updateDefaultCredential(credential);
                    
                }
            } catch (SQLException e) {
                status = false;
                Logger.getLogger (getClass().getName()).log (Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                Connections.getInstance().unlock (connection);
            }
        }
        return status;
    }


    /**
     * Polls the queryJob query about once a second while holding the connection lock. The job
     * counts as finished as soon as a row has a non-null STATUS, and only 'SUCCEEDED' counts as
     * success. Cancellation, an interrupt or a SQLException ends the wait with false.
     */
    private boolean waitForJobCompletion (Connection connection, String jobName) {
        boolean success = false;
        
        if (Connections.getInstance().lock (connection)) {
            try {
                DBUtil dbutil = DBUtil.getInstance(connection);
                dbutil.setRaiseError(true);
                boolean jobCompleted = false;
                // Poll the job status once a second until it finishes or is cancelled
                while (!jobCompleted && !_processScriptCancelled) {
                    Map<String,String> namevals = new HashMap<String,String> ();
                    namevals.put("JOB_NAME", jobName);
                    
                    ResultSet rset = dbutil.executeOracleQuery(getQuery (connection, "queryJob"), namevals); // NOI18N
                    if (rset != null) {
                        try {
                            while (rset.next()) {
                                String status = rset.getString("STATUS");
                                if (status != null) {
                                    jobCompleted = true;
                                    success = status.equals("SUCCEEDED");
                                }
                            }
                        } finally {
                            DBUtil.closeResultSet(rset);
                        }
                    }
                    connection.commit();
                    if (!jobCompleted) {
                        // An interrupt is turned into a cancel, which ends the loop at its next
                        // check.
                        try {Thread.sleep(1000);} catch (InterruptedException e) {_processScriptCancelled = true;}
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger (getClass().getName()).log (Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                Connections.getInstance().unlock (connection);
            }            
        }
        return success;
    }


    /**
     * A null or empty path raises FileNotFoundException, so it takes the same failure route as a
     * write error. The writer is closed in finally even if the write fails. The result's status,
     * message and exception are always set, and the default save directory is then updated with
     * filePath.
     */
    private void saveToFile (String rmanScript, String filePath, TaskResult result) {
        boolean status = false;
        String message = null;
        IOException error = null;

        try {
            if (filePath == null || filePath.equals("")) {
                throw new FileNotFoundException(DbaNavigatorResources.getString("FILE_NOT_SPECIFIED"));
            } else {
                File scriptFile = new File (filePath);
                FileWriter fw = new FileWriter (scriptFile);
                try {
                    fw.write(rmanScript);
                } finally {
                    fw.close();
                }
            }
            message = DbaNavigatorResources.format("FILE_SAVE_SUCCESS", filePath);
            status = true;
        } catch (IOException ioe) {
            message = DbaNavigatorResources.getString("FILE_SAVE_FAILURE");
            error = ioe;
            Logger.getLogger (getClass().getName()).log (Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
        }
        result.setStatus(status);
        result.setMessage(message);
        result.setException(error);
        RMANScriptProcessorActionControl.updateDefaultSaveDir(filePath);
    }

    /**
     * The disk card shows only the encryption settings.
     */
    private ActionControl createDiskPropertiesCard (DiskProperties diskProperties) {
        ArrayList<ActionControl> acs = new ArrayList<ActionControl> ();
        acs.add(diskProperties.getDiskEncryptionActionGroup());
        return new PropertyPanelActionControl (acs);
    }

    /**
     * The tape cards show parallelism, recovery window and library parameters in that order. TAPE
     * and BOTH both use this layout, each with its own property set.
     */
    private ActionControl createTapePropertiesCard (TapeProperties tapeProperties) {
        ArrayList<ActionControl> acs = new ArrayList<ActionControl> ();
        acs.add(tapeProperties.getTapeParallelism());
        acs.add(tapeProperties.getRecoveryWindow());
        acs.add(tapeProperties.getLibraryParams());
        return new PropertyPanelActionControl (acs);
    }

    /**
     * Inside the RUN block, the image copy tagged ORA_SQLDEV_LEVEL_0 is recovered first, then a
     * cumulative level 1 backup is taken for that same tag.
     */
    private void appendDiskScript (StringBuffer result) {
        DiskEncryptionActionGroup _diskEncryption = _diskProperties.getDiskEncryptionActionGroup();

        boolean useEncryption = Boolean.parseBoolean(_diskEncryption.getUseEncryptionCtl().getValue().get());
        // Without archive log mode, the database is shut down and mounted before the backup and
        // reopened after it.
        boolean restart = !_archiveLogMode;

        if (restart) {
            result.append("SHUTDOWN IMMEDIATE;\n"); // NOI18N
            result.append("STARTUP MOUNT;\n"); // NOI18N
        }
        if (useEncryption) {
            String algorithm = _diskEncryption.getAlgorithmCtl().getValue().get();
            // With passwords on, the literal %PASSWORD placeholder is written as is into both the
            // encryption line and the decryption line.
            if (Boolean.parseBoolean(_diskEncryption.getUsePasswordsCtl().getValue().get())){
                result.append("SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM '"); // NOI18N
                result.append(algorithm);
                result.append("' IDENTIFIED BY '%PASSWORD' ONLY;\n"); // NOI18N
                result.append("SET DECRYPTION IDENTIFIED BY '%PASSWORD';\n"); // NOI18N
            } else {
                result.append("SET ENCRYPTION ON FOR ALL TABLESPACES ALGORITHM '"); // NOI18N
                result.append(algorithm);
                result.append("';\n"); // NOI18N
            }
        }
        result.append("RUN {\n"); // NOI18N
        result.append("ALLOCATE CHANNEL SQLDEV_DISK_BACKUP DEVICE TYPE DISK;\n"); // NOI18N
        result.append("RECOVER COPY OF DATABASE WITH TAG 'ORA_SQLDEV_LEVEL_0';\n"); // NOI18N
        result.append("BACKUP INCREMENTAL LEVEL 1 CUMULATIVE COPIES=1 FOR RECOVER OF COPY WITH TAG 'ORA_SQLDEV_LEVEL_0' DATABASE;\n"); // NOI18N
        result.append("}\n"); // NOI18N
        if (restart) {
            result.append("ALTER DATABASE OPEN;\n"); // NOI18N
        }
    }
    
    /**
     * Parallelism and recovery window are parsed as integers, so non-numeric text throws
     * NumberFormatException. One SBT channel is allocated per unit of parallelism, numbered from
     * 1. For example, parallelism 2 gives SQLDEV_SBT_BACKUP1 and SQLDEV_SBT_BACKUP2, each with the
     * library parameters. Zero or less allocates none.
     */
    private void appendTapeScript (StringBuffer result) {
        TapeProperties tp = _tapeProperties;
        int parallelism = Integer.parseInt(tp.getTapeParallelism().getValue().get());
        int recoveryWindow = Integer.parseInt(tp.getRecoveryWindow().getValue().get());
        String libraryParams = tp.getLibraryParams().getValue().get();        
        boolean restart = !_archiveLogMode;

        if (restart) {
            result.append("SHUTDOWN IMMEDIATE;\n"); // NOI18N
            result.append("STARTUP MOUNT;\n"); // NOI18N
        }
        result.append("RUN {\n"); // NOI18N
        for (int i=0; i<parallelism; ++i) {
            result.append("ALLOCATE CHANNEL SQLDEV_SBT_BACKUP"); // NOI18N
            result.append(i+1);
            result.append(" TYPE 'SBT_TAPE' FORMAT '%U' PARMS '"); // NOI18N
            result.append(libraryParams);
            result.append("';\n"); // NOI18N
        }
        result.append("BACKUP INCREMENTAL LEVEL 1 CUMULATIVE DATABASE;\n"); // NOI18N
        result.append("BACKUP ARCHIVELOG ALL NOT BACKED UP;\n"); // NOI18N
        result.append("}\n"); // NOI18N
        // After the RUN block, a maintenance channel deletes tape backups that fall outside the
        // recovery window, for example older than 7 days when the window is 7.
        result.append("ALLOCATE CHANNEL FOR MAINTENANCE DEVICE TYPE 'SBT_TAPE' PARMS '"); // NOI18N
        result.append(libraryParams);
        result.append("';\n"); // NOI18N
        result.append("DELETE NOPROMPT OBSOLETE RECOVERY WINDOW OF "); // NOI18N
        result.append(recoveryWindow);
        result.append(" DAYS DEVICE TYPE 'SBT_TAPE';\n"); // NOI18N
        if (restart) {
            result.append("ALTER DATABASE OPEN;\n"); // NOI18N
        }
    }

    /**
     * Puts the disk image copy steps and the tape channels in one RUN block. The disk channel is
     * released before the numbered tape channels are allocated. Only archive logs are backed up on
     * those tape channels, and then obsolete tape backups outside the recovery window are deleted.
     */
    private void appendDiskAndTapeScript (StringBuffer result) {
        TapeProperties tp = _diskAndTapeProperties;
        int parallelism = Integer.parseInt(tp.getTapeParallelism().getValue().get());
        int recoveryWindow = Integer.parseInt(tp.getRecoveryWindow().getValue().get());
        String libraryParams = tp.getLibraryParams().getValue().get();        
        boolean restart = !_archiveLogMode;

        if (restart) {
            result.append("SHUTDOWN IMMEDIATE;\n"); // NOI18N
            result.append("STARTUP MOUNT;\n"); // NOI18N
        }
        result.append("RUN {\n"); // NOI18N
        result.append("ALLOCATE CHANNEL SQLDEV_DISK_BACKUP DEVICE TYPE DISK;\n"); // NOI18N
        result.append("RECOVER COPY OF DATABASE WITH TAG 'ORA_SQLDEV_LEVEL_0';\n"); // NOI18N
        result.append("BACKUP INCREMENTAL LEVEL 1 CUMULATIVE  COPIES=1 FOR RECOVER OF COPY WITH TAG 'ORA_SQLDEV_LEVEL_0' DATABASE;\n"); // NOI18N
        result.append("RELEASE CHANNEL SQLDEV_DISK_BACKUP;\n"); // NOI18N
        for (int i=0; i<parallelism; ++i) {
            result.append("ALLOCATE CHANNEL SQLDEV_SBT_BACKUP"); // NOI18N
            result.append(i+1);
            result.append(" TYPE 'SBT_TAPE' FORMAT '%U' PARMS '"); // NOI18N
            result.append(libraryParams);
            result.append("';\n"); // NOI18N
        }
        result.append("BACKUP ARCHIVELOG ALL NOT BACKED UP;\n"); // NOI18N
        result.append("}\n"); // NOI18N
        result.append("ALLOCATE CHANNEL FOR MAINTENANCE DEVICE TYPE 'SBT_TAPE' PARMS '"); // NOI18N
        result.append(libraryParams);
        result.append("';\n"); // NOI18N
        result.append("DELETE NOPROMPT OBSOLETE RECOVERY WINDOW OF "); // NOI18N
        result.append(recoveryWindow);
        result.append(" DAYS DEVICE TYPE 'SBT_TAPE';\n"); // NOI18N

        if (restart) {
            result.append("ALTER DATABASE OPEN;\n"); // NOI18N
        }
    }
}
