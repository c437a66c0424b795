/*
 * Builds the dialog that removes the backup action job setup. The PL/SQL it produces drops two
 * scheduler programs and deletes the server-side script directory through a one-time scheduler
 * job. createControls checks for SYSDBA and a major version of 11 or higher, derives the script
 * directory from the server home, and loads credentials under the connection lock. It then builds
 * three controls, keeping the platform combo in a field because isSchedulerSupported reads its
 * live value. The processor refuses to run, and getScript returns only a comment, whenever
 * isSchedulerSupported is false. hasWindowsSchedulerSupport is only ever assigned false, so with
 * Windows selected the action never runs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.dialogs.MessageDialog;

public class UnconfigureAction extends ActionDialog {
    private static final String CREDENTIAL = "CREDENTIAL";
    private static final String UNIX_WINDOWS = "UNIX_WINDOWS";
    private static final String SERVERSIDE_DIRECTORY = "SERVERSIDE_DIRECTORY";
    
    /**
     * The server home read from the connection in createControls. The script directory is derived
     * from it.
     */
    private String _homeDir;
    /**
     * Kept as a field so isSchedulerSupported can read the current platform choice after the
     * controls are built.
     */
    private ActionControl _unixWindowsCtl;
    /**
     * Starts false and is assigned only false, so in isSchedulerSupported the Windows path never
     * passes.
     */
    private boolean hasWindowsSchedulerSupport;

    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new SQLScriptProcessor() {
            @Override
            public void processScript(final ScriptProcessorContext context)
                    throws Exception {

                // Aborts before any SQL executes. getFailureMessage then reports the
                // Windows-execution message for the same state.
                if (!UnconfigureAction.this.isSchedulerSupported()) {
                    throw new Exception();
                }

                super.processScript(context);
            }

            @Override
            public String getFailureMessage(Exception e) {
                // No vendor-code mapping here, and the exception's own text is not appended,
                // unlike the configure dialog.
                return UnconfigureAction.this.isSchedulerSupported() ?
                       UiResources.getString("SQL_FAILURE") :
                       DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION");
            }

            @Override
            public boolean isCancellable() {
                return true;
            }
        };
    }
    
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("UNCONFIGURE_ACTION_JOBS_TITLE");
    }

    @Override
    protected List<ActionControl> createControls(final Connection conn) {
        
        // Unlike the configure dialog, any major version of 11 or higher is accepted.
        if (!DbaUtil.isSysdbaRole(conn) || DbaUtil.getDatabaseMajorVersion(conn) < 11) {

            MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("SCHEDULER_RMAN_NOT_SUPPORTED"),
                    DbaNavigatorResources.getString("ERROR_TITLE"), null);
            
            throw new RuntimeException("sysdba and 11g or higher is required for Unconfigure RMAN action");
        }
            
                    
        String dir = null;
        String separator = "/";
        String[] credentials = new String[0];
        String defaultSelected = null;
        boolean isUnix = false;

        _homeDir = DbaUtil.getServerHome(conn);
        // A backslash anywhere in the home selects the Windows separator. The directory is the
        // home plus sqldeveloper and dbascripts, with a trailing separator.
        if (_homeDir.contains("\\")) {
            separator = "\\";
        }
        // Avoids a doubled separator. Example: "/u01/oracle" gives
        // "/u01/oracle/sqldeveloper/dbascripts/", and "C:\oracle\" gives
        // "C:\oracle\sqldeveloper\dbascripts\".
        if (_homeDir.endsWith(separator)) {
            dir = _homeDir + "sqldeveloper" + separator + "dbascripts" + separator;
        } else {
            dir = _homeDir + separator +"sqldeveloper" + separator + "dbascripts" + separator;
        }        
        // The default platform follows the separator, so a home containing a backslash starts on
        // Windows.
        isUnix = separator.equals("/");
        
        if (Connections.getInstance().lock(conn)) {
            try {
                ResultSet resultSet = null;
                try {
                    Map<String, Object> bindVariables = new HashMap<String, Object>();
                    DBUtil dbUtil = DBUtil.getInstance(conn);
                    dbUtil.setRaiseError(true);
                    resultSet = dbUtil.executeOracleQuery(getQuery(conn, "getCredentials"), bindVariables);
                    if (resultSet != null) {
                        String defaultCredential = Preferences.getPreferences().getProperties()
                                .getString("DBA.DEFAULT_CREDENTIAL");
                        List<String> credentialList = new ArrayList<String>();
                        while (resultSet.next()) {
                            String credential = resultSet.getString("CREDENTIAL_NAME");
                            credentialList.add(credential);
                            if (credential.equals(defaultCredential)) {
                                defaultSelected = defaultCredential;
                            }
                        }
                        if (defaultSelected == null && credentialList.size() > 0) {
                            defaultSelected = credentialList.get(0);
                        }
    
                        credentials = new String[credentialList.size()];
                        credentialList.toArray(credentials);
                    }
                    
                    // Reached only when the credential query completes without a SQLException.
                    hasWindowsSchedulerSupport =  false;
                    
                } catch (SQLException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    DBUtil.closeResultSet(resultSet);
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }

        // Both spellings of the directory are computed once, so the listener can swap the
        // displayed path without reading the home again. Example:
        // "C:\oracle\sqldeveloper\dbascripts\" becomes "C:/oracle/sqldeveloper/dbascripts/" for
        // Unix.
        final String unixServerDir = dir.replace('\\', '/');
        final String windowsServerDir = dir.replace('/', '\\');
        
        // create new credential option
        NewSelectionControl credentialsControl =  new NewSelectionControl(CREDENTIAL, 
                DbaNavigatorResources.getString("CREDENTIAL_LABEL"), 
                credentials,
                new NewSelectionControl.NewListener() {
                    @Override
                    public String getButtonLabel() {
                        return DbaNavigatorResources.getString("NEW_CREDENTIAL_LABEL");
                    }

                    @Override
                    public String getNewComboItem() {
                        return DbaUtil.createNewCredential(conn);
                    }
                });
        credentialsControl.set(defaultSelected);

        // Starts on the platform inferred from the server home's separator.
        _unixWindowsCtl = new ComboBoxActionControl(UNIX_WINDOWS, 
                                                         DbaNavigatorResources.getString("UNIX_WINDOWS_LABEL"), 
                                                         new String[] {"Unix", "Windows"}, 
                                                         isUnix ? "Unix" : "Windows");

        final TextBoxActionControl serversideDirectoryCtl = new TextBoxActionControl(SERVERSIDE_DIRECTORY, 
                                                                            DbaNavigatorResources.getString("SERVERSIDE_DIRECTORY_LABEL"),
                                                                            dir);
                
        // The directory is read-only for the user. Only the platform listener changes it.
        serversideDirectoryCtl.setEditable(false);
        
        _unixWindowsCtl.addPropertyChangeListener(new PropertyChangeListener() {
           @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                String folder = null;
               // Only the displayed directory follows the platform choice. The credential
               // selection is untouched.
               if (_unixWindowsCtl.getValue().get().equals("Unix")) {
                   folder = unixServerDir;
               } else {
                   folder = windowsServerDir;
               }
               serversideDirectoryCtl.set(folder);
            }
        });
        
        final List<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(credentialsControl);
        controls.add(_unixWindowsCtl);
        controls.add(serversideDirectoryCtl);
        
        return controls;
    }
    
    private boolean isSchedulerSupported() {
        // Reads the combo's current value on each call, so the answer tracks the latest platform
        // choice rather than the choice made when the dialog opened.
        return (_unixWindowsCtl.getValue().get().equals("Unix")) || hasWindowsSchedulerSupport;
    }

    @Override
    protected String getScript(final Values values) {
        if (!isSchedulerSupported()) {
            // Returns a script made of a single SQL comment so the preview shows why nothing will
            // run. The processor refuses to run in the same state.
            return "-- " + DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION");
        }
        
        String credential = values.get(CREDENTIAL);

        RMANScriptProcessorActionControl.updateDefaultCredential(credential);
        
        // The directory is taken as displayed in the read-only text box, and the platform from the
        // combo value.
        String serverDir = values.get(SERVERSIDE_DIRECTORY);
        boolean isUnix = values.get(UNIX_WINDOWS).equals("Unix");

        // escape single quotes for use inside PL/SQL string literals
        if (serverDir != null) {
            // Doubles single quotes so the value can sit inside a PL/SQL string literal. For
            // example, a'b becomes a''b.
            serverDir = serverDir.replace("'", "''");
        }
        String quotedCredential = credential == null ? null : credential.replace("'", "''");
        
        final StringBuffer script = new StringBuffer();
        // Each drop runs in its own block with WHEN OTHERS THEN NULL, so a program or job that
        // does not exist does not stop the remaining steps. force => TRUE drops them even when
        // they are in use.
        script.append("BEGIN \n");
        script.append("    BEGIN \n");
        script.append("        DBMS_SCHEDULER.DROP_PROGRAM( \n");
        script.append("          program_name => 'SQLDEV$DBA_CHILD', \n");
        script.append("          force => TRUE); \n");
        script.append("    EXCEPTION \n");
        script.append("        WHEN OTHERS THEN \n");
        script.append("          NULL; \n");
        script.append("    END; \n");
        script.append("    BEGIN \n");
        script.append("        DBMS_SCHEDULER.DROP_PROGRAM(  \n");
        script.append("          program_name => 'SQLDEV$DBA_DETACHED', \n");
        script.append("          force => TRUE); \n");
        script.append("    EXCEPTION \n");
        script.append("        WHEN OTHERS THEN \n");
        script.append("          NULL; \n");
        script.append("    END; \n");
        // Any earlier rmdir job is removed so the CREATE_JOB below can reuse the same name.
        script.append("    BEGIN \n");
        script.append("        DBMS_SCHEDULER.DROP_JOB(  \n");
        script.append("          job_name => 'SQLDEV$DBA_RMDIR', \n");
        script.append("          defer => FALSE, force => TRUE); \n");
        script.append("    EXCEPTION \n");
        script.append("        WHEN OTHERS THEN \n");
        script.append("          NULL; \n");
        script.append("    END; \n");
        if (isUnix) {
            // On Unix the job runs /bin/rm -r on the directory, using two arguments to match
            // number_of_arguments. It is created disabled so its arguments and credential can be
            // set before it can run. auto_drop removes the job afterwards.
            script.append("    DBMS_SCHEDULER.CREATE_JOB( \n");
            script.append("      job_name=>'SQLDEV$DBA_RMDIR', \n");
            script.append("      job_type=>'EXECUTABLE', \n");
            script.append("      job_action=>'/bin/rm', \n");
            script.append("      number_of_arguments => 2, \n");
            script.append("      enabled => false, \n");
            script.append("      auto_drop =>true); \n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',1,'-r'); \n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',2,'" + serverDir + "'); \n");
        } else {
            // On Windows the job runs cmd /c rmdir /S /Q on the directory, using five arguments to
            // match number_of_arguments.
            script.append("    DBMS_SCHEDULER.CREATE_JOB( \n");
            script.append("      job_name=>'SQLDEV$DBA_RMDIR', \n");
            script.append("      job_type=>'EXECUTABLE', \n");
            script.append("      job_action=>'cmd', \n");
            script.append("      number_of_arguments => 5, \n");
            script.append("      enabled => false, \n");
            script.append("      auto_drop =>true); \n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',1,'/c');\n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',2,'rmdir');\n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',3,'/S'); \n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',4,'/Q'); \n");
            script.append("    DBMS_SCHEDULER.SET_JOB_ARGUMENT_VALUE('SQLDEV$DBA_RMDIR',5,'" + serverDir + "'); \n");
        }
        
        // The credential name goes inside double quotes within the literal, so the scheduler
        // receives it as a quoted identifier.
        script.append("    DBMS_SCHEDULER.SET_ATTRIBUTE('SQLDEV$DBA_RMDIR','credential_name','\"" + quotedCredential + "\"'); \n");     
        // Enabling comes last, after every argument and the credential are in place. With no
        // schedule given, the job becomes runnable as soon as it is enabled.
        script.append("    DBMS_SCHEDULER.ENABLE('SQLDEV$DBA_RMDIR'); \n");
        script.append("END; \n");

        return script.toString();
    }
}
