/*
 * Builds the dialog that configures scheduler-based RMAN backup action jobs on a SYSDBA connection
 * to a database whose major version is 11. createControls checks the role and version, then
 * creates a ConfigurationGenerator for the connection. It loads credential names while holding the
 * connection lock and builds five controls whose starting values come from the generator. Changing
 * the Unix/Windows choice flips the generator's platform and refreshes the scripts and directory.
 * getScript writes the edited scripts back into the generator for the current platform and asks it
 * for the final script. The script processor and getScript both read the generator field, so
 * createControls must run before either.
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
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.dialogs.MessageDialog;

public class ConfigureAction extends ActionDialog {
    /**
     * Keys that name each control. getScript reads the entered values back by these same keys, so
     * they must match the names given to the control constructors.
     */
    private static final String CREDENTIAL = "CREDENTIAL";
    private static final String UNIX_WINDOWS = "UNIX_WINDOWS";
    private static final String SERVERSIDE_DIRECTORY = "SERVERSIDE_DIRECTORY";
    private static final String CHILD_SCRIPT = "CHILD_SCRIPT";
    private static final String DETACHED_SCRIPT = "DETACHED_SCRIPT";

    /**
     * Created once per dialog in createControls. The platform listener, getScript and the script
     * processor all share it and read or change its platform flag and scripts.
     */
    private ConfigurationGenerator generator;

    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new SQLScriptProcessor() {
            @Override
            public void processScript(final ScriptProcessorContext context)
                    throws Exception {

                // Throwing here stops execution before any SQL is sent. getFailureMessage then
                // sees the same unsupported state and returns the Windows-execution message
                // instead of a SQL error.
                if (!generator.isSchedulerSupported()) {
                    throw new Exception();
                }

                super.processScript(context);
            }
            
            @Override
            public String getFailureMessage(Exception e) {
                String failureMessage = null;
                
                if (generator.isSchedulerSupported()) {
                    if (e instanceof SQLException) {
                        // Only a SQLException with vendor code 27369 gets the job-specific
                        // message. Any other exception, or any other code, falls through to the
                        // generic text below.
                        if (((SQLException)e).getErrorCode() == 27369) {
                            failureMessage = DbaNavigatorResources.getString("BACKUP_CONFIGURE_JOB_FAILURE");
                        }
                    }
                    // Uses the generic SQL failure text and appends the exception's message on a
                    // new line when there is one. For example, a message "boom" gives the
                    // SQL_FAILURE text followed by "\n- boom".
                    if (failureMessage == null) {
                        failureMessage = UiResources.getString("SQL_FAILURE");
                        String message = e.getLocalizedMessage();
                        if (message != null) {
                            failureMessage += "\n- " + message;
                        }
                    }
                } else {
                    failureMessage = DbaNavigatorResources.getString("BACKUP_NO_WINDOWS_EXECUTION");
                }
                return failureMessage;
            }

            @Override
            public boolean isCancellable() {
                return true;
            }
            
        };
    }
    
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("CONFIGURE_ACTION_JOBS_TITLE");
    }

    
    @Override
    protected List<ActionControl> createControls(final Connection conn) {
        
        // Rejects a session that is not SYSDBA, and any major version other than exactly 11. It
        // shows the error dialog and then throws, so no controls are built and generator stays
        // unset.
        if (!DbaUtil.isSysdbaRole(conn) || DbaUtil.getDatabaseMajorVersion(conn) != 11) {

            MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("SCHEDULER_RMAN_NOT_SUPPORTED"),
                    DbaNavigatorResources.getString("ERROR_TITLE"), null);
            
            throw new RuntimeException("sysdba and 11g is required for configure RMAN action");
        }
            
        // The generator is built from the connection, and every control below takes its default
        // from it.
        generator = new ConfigurationGenerator(conn);

        // These defaults remain if the lock cannot be taken or the query fails: an empty
        // credential list and no preselection.
        String[] credentials = new String[0];
        String defaultSelected = null;
        // The connection is queried only while the lock is held, and it is unlocked in the finally
        // block even if the query throws.
        if (Connections.getInstance().lock(conn)) {
            try {
                ResultSet resultSet = null;
                try {
                    Map<String, Object> bindVariables = new HashMap<String, Object>();
                    DBUtil dbUtil = DBUtil.getInstance(conn);
                    // Asks DBUtil to raise query errors, which the catch below logs as warnings.
                    dbUtil.setRaiseError(true);
                    resultSet =dbUtil.executeOracleQuery(getQuery(conn, "getCredentials"), bindVariables);
                    if (resultSet != null) {
                        String defaultCredential = Preferences.getPreferences().getProperties()
                                .getString("DBA.DEFAULT_CREDENTIAL");
                        List<String> credentialList = new ArrayList<String>();
                        // Collects every credential name in row order. A name equal to the
                        // DBA.DEFAULT_CREDENTIAL preference becomes the selection.
                        while (resultSet.next()) {
                            String credential = resultSet.getString("CREDENTIAL_NAME");
                            credentialList.add(credential);
                            if (credential.equals(defaultCredential)) {
                                defaultSelected = defaultCredential;
                            }
                        }
                        // Falls back to the first row. Example: with rows A and B, preference B
                        // selects B, preference C selects A, and no rows leaves the selection
                        // null.
                        if (defaultSelected == null && credentialList.size() > 0) {
                            defaultSelected = credentialList.get(0);
                        }
    
                        credentials = new String[credentialList.size()];
                        credentialList.toArray(credentials);
                    }
                } catch (SQLException e) {
                    // Logs the first stack frame as the message and continues, so the dialog still
                    // opens with whatever credentials were read before the failure.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } finally {
                    // The result set is closed inside the locked region, before the outer finally
                    // releases the lock.
                    DBUtil.closeResultSet(resultSet);
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
            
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
                                                                    // The "new" button creates a credential through
                                                                    // DbaUtil on the same connection, and the returned
                                                                    // name becomes a combo item.
                                                                    return DbaUtil.createNewCredential(conn);
                                                                }
                                                            });
        credentialsControl.set(defaultSelected);

        // The initial choice reflects the platform the generator detected.
        final ActionControl unixWindowsCtl = new ComboBoxActionControl(UNIX_WINDOWS, 
                                                         DbaNavigatorResources.getString("UNIX_WINDOWS_LABEL"), 
                                                         new String[] {"Unix", "Windows"}, 
                                                         generator.isUnix() ? "Unix" : "Windows");

        final TextBoxActionControl serversideDirectoryCtl = new TextBoxActionControl(SERVERSIDE_DIRECTORY, 
                                                                            DbaNavigatorResources.getString("SERVERSIDE_DIRECTORY_LABEL"),
                                                                            generator.getServerScriptDir());
        
        final EditorActionControl childScriptCtl = new EditorActionControl(
                                                            CHILD_SCRIPT, 
                                                            DbaNavigatorResources.getString("CHILD_SCRIPT_LABEL"), 
                                                            generator.getChildScript(),
                                                            null);
                                                                    
        final EditorActionControl detachedScriptCtl = new EditorActionControl(
                                                            DETACHED_SCRIPT, 
                                                            DbaNavigatorResources.getString("DETACHED_SCRIPT_LABEL"), 
                                                            generator.getDetachedScript(),
                                                            null);
        
        // The directory is read-only for the user and changes only through the platform listener
        // below.
        serversideDirectoryCtl.setEditable(false);
        
        unixWindowsCtl.addPropertyChangeListener(new PropertyChangeListener() {
           @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // The generator's flag is set first, so the getters that follow return the other
                // platform's scripts and directory. Text in the two editors is replaced by the
                // generator's text for the new platform.
                generator.setUnix(unixWindowsCtl.getValue().get().equals("Unix"));

                childScriptCtl.set(generator.getChildScript());
                detachedScriptCtl.set(generator.getDetachedScript());

                serversideDirectoryCtl.set(generator.getServerScriptDir());
            }
        });
        
        final List<ActionControl> controls = new ArrayList<ActionControl>();
        controls.add(credentialsControl);
        controls.add(unixWindowsCtl);
        controls.add(serversideDirectoryCtl);
        controls.add(childScriptCtl);
        controls.add(detachedScriptCtl);
        
        return controls;
    }

    @Override
    protected String getScript(final Values values) {
        
        // Stores the user's editor text into the generator slots for the current platform, so the
        // generated script uses the edited text rather than the defaults.
        if (generator.isUnix()) {
            generator.setUnixChildScript(values.get(CHILD_SCRIPT));
            generator.setUnixDetachedScript(values.get(DETACHED_SCRIPT));
        } else {
            generator.setWindowsChildScript(values.get(CHILD_SCRIPT));
            generator.setWindowsDetachedScript(values.get(DETACHED_SCRIPT));
        }
        
        // This may be null when no credential exists or none is chosen. It is passed to the
        // generator unchanged.
        String credential = values.get(CREDENTIAL);

        return generator.generateConfigurationScript(credential);
    }


}
