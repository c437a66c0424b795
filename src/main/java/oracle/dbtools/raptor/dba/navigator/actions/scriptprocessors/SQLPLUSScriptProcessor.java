package oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ScriptProcessorContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

public abstract class SQLPLUSScriptProcessor implements ScriptProcessor {
    
    
    /**
     * The flag for whether or not the user declined the processing.
     */
    private boolean _processingDeclined;
    
    private ActionDialog _dialog;
    
    /**
     * The dialog whose object is cleared once the connection is closed, before the restart.
     */
    public SQLPLUSScriptProcessor(ActionDialog dialog) {
        _dialog = dialog;
    }
    
    /**
     * Get the OS command to executed by default
     * @return command
     */
    protected String getOSCommand() {
        // Returned as is. The bracketed parts are not filled in by this class.
        return "$ sqlplus \"SYS@[tnsname] as sysdba\" @[filename]";
    }

    /**
     * Get the name for the script editor tab.
     */
    @Override
    public String getScriptEditorTabName() {
        return DbaNavigatorResources.getString("SQLPLUS_TAB");
    }
    
    @Override
    public BasicEditorPane getEditorPane() {
        return EditorFactory.createIdeEditorPane();
    }

    /**
     * Get an indication of whether or not processing can be cancelled.
     * @return whether or not processing can be cancelled. 
     */
    @Override
    public boolean isCancellable() {
        // cancel() below does nothing, so this must stay false while that holds.
        return false;
    }
    
    /**
     * Cancel processing.
     */    
    public void cancel() {
    }   
    
    
    /**
     * Get the UI string for the successful completion.
     * @return the UI string for the successful completion.
     */
    @Override
    public String getSuccessMessage() {
        return UiResources.getString("SQL_SUCCESS");
    }
    
    /**
     * Get the UI string for the unsuccessful completion.
     * @return the UI string for the unsuccessful completion.
     */
    @Override
    public String getFailureMessage(Exception e) {
        // Gives the SQL_FAILURE text, then a newline and "- " plus the exception text. The suffix
        // is left off when that text is null, as with the exception thrown on a declined
        // confirmation.
        String message = UiResources.getString("SQL_FAILURE");
        String excepMessage = e.getLocalizedMessage();
        if (excepMessage != null) {
            message +=  "\n- " + excepMessage;
        }
        return message;
    }
    
    /**
     * Get the statement run after the database is mounted and before it is opened.
     * @return the statement to run
     */
    protected abstract String getMountCommand(ScriptProcessorContext context);
    
    /**
     * Shutdown and startup the database.
     * @param context
     * @throws Exception
     */
    @Override
    public void processScript(final ScriptProcessorContext context) throws Exception { 
        SQLException sqlexp = null;
        try {
            // Declining sets the flag and is reported as an SQLException with no message, so the
            // connection is never closed and the database is not touched.
            if (!MessageDialog.confirm(context.getParent(), DbaNavigatorResources.getString("SQLPLUS_WARNING_MESSAGE"), DbaNavigatorResources.getString("RESTART_DATABASE_TITLE"), null)) {
                _processingDeclined = true;
                throw new SQLException();
            }
            // The named connection is closed and the dialog's object cleared before the instance
            // is stopped.
            Connections.getInstance().closeConnection(context.getConnectionName());
            _dialog.setDBObject(null);
            // Shutdown must finish before startup. A failure in either one stops the sequence and
            // propagates.
            shutdown(context);
            startup(context);                
        } 
        catch (SQLException exp) {
            // Only SQLException is caught, and it is rethrown unchanged. Other exceptions pass
            // straight through.
            sqlexp = exp;
        }
        if (sqlexp != null) {
            throw sqlexp;
        }
    }    


    /**
     * Shutdown the database.
     * @param context
     * @throws SQLException
     */
    private void shutdown(ScriptProcessorContext context) throws SQLException {
        // The URL and credentials come from the connection's "customUrl", "user" and "password"
        // properties. Properties rejects null values, so a missing user or password makes
        // setProperty throw NullPointerException.
        Properties props = context.getConnectionProperties();
        String customURL = props.getProperty("customUrl");
        String user = props.getProperty("user");
        String pwd = props.getProperty("password");
        
        OracleDataSource ods = new oracle.jdbc.pool.OracleDataSource();
        Properties connProps = new Properties ();
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_USER_NAME, user);
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_PASSWORD, pwd);
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_INTERNAL_LOGON, "sysdba");
        ods.setConnectionProperties(connProps);
        ods.setURL(customURL);

        OracleConnection conn = (OracleConnection) ods.getConnection();
        try {
            // An IMMEDIATE shutdown does not stop the instance. The database still has to be
            // closed and dismounted on this same connection before the FINAL call can shut the
            // instance down, so these steps must stay in this order.
            conn.shutdown(OracleConnection.DatabaseShutdownMode.IMMEDIATE);
            
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("ALTER DATABASE CLOSE NORMAL");
            stmt.executeUpdate("ALTER DATABASE DISMOUNT");
            stmt.close();
            
            conn.shutdown(OracleConnection.DatabaseShutdownMode.FINAL);
        }
        finally {
            // Closed even when a step fails, which can leave the database part-way down.
            conn.close();
        }
    }
    
    /**
     * Start the database, running the mount command between mounting and opening it.
     * @param context
     * @throws SQLException
     */
    private void startup(ScriptProcessorContext context) throws SQLException {
        Properties props = context.getConnectionProperties();
        String customURL = props.getProperty("customUrl");
        String user = props.getProperty("user");
        String pwd = props.getProperty("password");
   

        OracleDataSource ods = new oracle.jdbc.pool.OracleDataSource();
        Properties connProps = new Properties ();
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_USER_NAME, user);
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_PASSWORD, pwd);
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_INTERNAL_LOGON, "sysdba");
        // With the instance down, only a preliminary-auth connection can be made, and it can do
        // nothing but start the instance.
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_PRELIM_AUTH, "true");
        ods.setConnectionProperties(connProps);
        ods.setURL(customURL);

        OracleConnection conn = (OracleConnection) ods.getConnection();
        try {
            // Starts the instance without mounting it. The mount and open steps need the second,
            // normal connection below.
            conn.startup(OracleConnection.DatabaseStartupMode.NO_RESTRICTION);
        }
        finally {
            conn.close();
        }

        // A fresh data source is built without PRELIM_AUTH, because a preliminary connection
        // cannot run the ALTER DATABASE statements.
        ods = new oracle.jdbc.pool.OracleDataSource();
        connProps = new Properties ();
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_USER_NAME, user);
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_PASSWORD, pwd);
        connProps.setProperty(OracleConnection.CONNECTION_PROPERTY_INTERNAL_LOGON, "sysdba");
        ods.setConnectionProperties(connProps);
        ods.setURL(customURL);

        conn = (OracleConnection) ods.getConnection();
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("ALTER DATABASE MOUNT");
            try {
                // The subclass statement runs in the window where the database is mounted but not
                // yet open.
                stmt.executeUpdate(getMountCommand(context));
            }
            finally {
                // Runs even if the mount command fails, so the database is still opened. The mount
                // command's exception then propagates, unless OPEN also throws and replaces it.
                stmt.executeUpdate("ALTER DATABASE OPEN");
                stmt.close();
            }
        }
        finally {
            conn.close();
        }

    }
}
