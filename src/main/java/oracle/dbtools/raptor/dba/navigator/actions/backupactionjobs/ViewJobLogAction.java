/*
 * Shows a read-only dialog with a scheduler job's name, action and log text, where the log is a
 * file under the server home read through the connection with a chosen credential. createControls
 * first requires a SYSDBA connection on major version 11 or later. Then, holding the connection
 * lock, it looks up the job (the selected navigator object, or the latest job when the dialog args
 * are "LATEST"), loads the credential names, picks one, and reads the log via getLog. Fields keep
 * that state so the credential control's listener can later reread the log, and in latest mode
 * latest.properties, with another credential.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupactionjobs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.AbstractActionDialog;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.EditorActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class ViewJobLogAction extends ActionDialog {
    private static final String JOB_NAME = "JOB_NAME";
    private static final String ACTION = "ACTION";
    private static final String CREDENTIAL = "CREDENTIAL";
    private static final String LOG = "LOG";

	/**
	 * Filled in by createControls and rewritten by the credential listener, which reuses logPath
	 * and latestPath as createControls left them.
	 */
	private String jobName;
	private String action;
	private String logPath;
    private String latestPath;
	private String jobCredential;
	/**
	 * Starts empty, so the credential control gets an empty list when the lock is not taken or the
	 * credential query fails.
	 */
	private String[] credentials = new String[0];
	private String log;
 
	public ViewJobLogAction() {
    }
    
    @Override
    protected AbstractActionDialog.DialogType getDialogType() {
        return AbstractActionDialog.DialogType.VIEW;
    }
    
    @Override
    protected boolean shouldScrollEditPane() {
        return false;
    }
    
    /**
     * Returns null, as getScript does: this VIEW dialog only shows data and builds no script.
     */
    @Override
    protected ScriptProcessor createScriptProcessor() {
        return null;
    }
    
    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("VIEW_LOG_TITLE");
    }
    
    /**
     * Steps run in a fixed order: role and version check, job lookup, credential lookup, then the
     * log read, because the log path needs the job name and the read needs a credential. Lookup
     * failures are only logged, so the dialog still opens with whatever values were found.
     */
    @Override
    protected List<ActionControl> createControls(final Connection conn) {

        // An unsupported connection gets an error message and a RuntimeException, so no controls
        // are built.
        if (( !DbaUtil.isSysdbaRole(conn))|| (DbaUtil.getDatabaseMajorVersion(conn) < 11 )) {
            MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("SCHEDULER_RMAN_NOT_SUPPORTED"), DbaNavigatorResources.getString("ERROR_TITLE"), null);
            throw new RuntimeException("sysdba and 11g or higher is required for Unconfigure RMAN action");
        }

        // In "LATEST" mode the job name comes from the query and later latest.properties;
        // otherwise it is the selected navigator object's name.
        final boolean latest = "LATEST".equals(this.getArgs());
        if (!latest) {
            jobName = getDBObjectName();
        }

        String serverHome = DbaUtil.getServerHome(conn);
        // The separator follows the server home's style, and a trailing one is added:
        // "C:\ora\home" becomes "C:\ora\home\" and "/u01/home" becomes "/u01/home/".
        String separator = "/";
        if( serverHome.contains( "\\" ) )
        	separator = "\\";
        if( !serverHome.endsWith(separator))
            serverHome += separator;
        

        // If the lock cannot be taken, every lookup is skipped and the controls show a null job
        // name, action and log with no credentials.
        if( Connections.getInstance().lock(conn)) {
	        try {
	        	//get job info
	        	String jobInfoQuery = null;
	        	ResultSet jobInfoResultSet = null;
	        	String jobCredentialName = null;
	        	try {
	        		HashMap queryBindMap = new HashMap();
	        		// Only the named-job query gets a JOB_NAME bind; the latest-job query runs
	        		// with an empty map.
	        		if (!latest) {
	        		    queryBindMap.put(ViewJobLogAction.JOB_NAME, jobName );
	        		}
	    	        DBUtil dbUtil = DBUtil.getInstance(conn); 
	    	        dbUtil.setRaiseError(true);
	        		if (latest) {
	        		    jobInfoQuery = this.getQuery(conn, "getLatestJobInfo" );
	        		} else {
	        		    jobInfoQuery = this.getQuery(conn, "getJobInfo" );
	        		}
	    	        jobInfoResultSet = dbUtil.executeOracleQuery(jobInfoQuery, queryBindMap);
	    	        if( jobInfoResultSet != null ) {
	                    // When several rows come back, the values from the last row win.
	                    while( jobInfoResultSet.next() ) {
	                    	if (latest) {
	                    	    jobName = jobInfoResultSet.getString(ViewJobLogAction.JOB_NAME);
	                    	}
	                    	action = jobInfoResultSet.getString(ViewJobLogAction.ACTION);
	                    	jobCredentialName = jobInfoResultSet.getString("CREDENTIAL_NAME");
	                    }
	                }
                } catch (SQLException ex) {
                    // A failed job lookup is only logged; the credential lookup and log read still
                    // run, possibly with a null job name or action.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                } finally {
                    DBUtil.closeResultSet(jobInfoResultSet);
                }
	    	            	    		
	    	    //get credentials
	            ResultSet credentialsResultSet = null;
	            try {
	        		HashMap queryBindMap = new HashMap();
	    	        DBUtil dbUtil = DBUtil.getInstance(conn); 
	    	        dbUtil.setRaiseError(true);
	    	        String credentialsQuery = this.getQuery(conn, "getCredentials" );
	    	        credentialsResultSet = dbUtil.executeOracleQuery(credentialsQuery, queryBindMap);
	    	        if( credentialsResultSet != null ) {
	    	        	ArrayList credentialList = new ArrayList();
	                    while( credentialsResultSet.next() ) {
	                    	String credential = credentialsResultSet.getString("CREDENTIAL_NAME");
	                        credentialList.add(credential);
	                        // The job's own credential is kept if the list has it, else the first
	                        // name is used: for [A, B], a job credential B gives B, while C or
	                        // null gives A.
	                        if( credential.equals(jobCredentialName)) {
	                        	jobCredential = jobCredentialName;
	                        }
	                    }
	                    if( jobCredential == null && credentialList.size() > 0 ) {
	                    	jobCredential = (String)credentialList.get(0);
	                    }
	                    credentials = new String[credentialList.size()];
	                    credentialList.toArray(credentials);
	                }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                } finally {
                    DBUtil.closeResultSet(credentialsResultSet);
                }
	            
	            //fetch the log file
	            if( jobCredential != null ) {
                    String scriptsDir = serverHome + "sqldeveloper" + separator + "dbascripts" +separator;
                    latestPath = scriptsDir + "latest.properties";
                    // In latest mode, job and action read from latest.properties with the same
                    // credential replace the query's values when that file can be read.
                    if (latest) {
                        Properties latestProps = getLatestProps(conn, latestPath, jobCredential);
                        if (latestProps != null) {
                            jobName = latestProps.getProperty("job");
                            action = latestProps.getProperty("action");
                        }
                    }
                    // A '$' in the job name becomes '_', so job "BK$1" reads
                    // ".../sqldeveloper/dbascripts/BK_1.log"; a null name gives
                    // ".../dbascripts/.log".
                    logPath = scriptsDir + ((jobName != null)?jobName.replace('$', '_'):"") + ".log";
                    log = getLog( conn, logPath, jobCredential );
	            }
	            
	        } finally {
	        	Connections.getInstance().unlock(conn);
	        }
        }

        final TextBoxActionControl jobNameCtl = new TextBoxActionControl(ViewJobLogAction.JOB_NAME, DbaNavigatorResources.getString("JOB_NAME_LABEL"), jobName);
        final TextBoxActionControl actionCtl = new TextBoxActionControl(ViewJobLogAction.ACTION, DbaNavigatorResources.getString("ACTION_LABEL"), action);
         
        // The anonymous listener supplies the new-credential button label and creates a credential
        // through DbaUtil on the dialog's connection.
        final NewSelectionControl credentialCtl = new NewSelectionControl(ViewJobLogAction.CREDENTIAL, DbaNavigatorResources.getString("CREDENTIAL_LABEL"), credentials, new NewSelectionControl.NewListener() {
            @Override
            public String getButtonLabel() {
                return DbaNavigatorResources.getString("NEW_CREDENTIAL_LABEL");
            }
            @Override
            public String getNewComboItem() {
                return DbaUtil.createNewCredential(conn);
            }
        });
        credentialCtl.set(jobCredential);       
        
        final EditorActionControl logCtl = new EditorActionControl(ViewJobLogAction.LOG, log);              
        
        jobNameCtl.setEditable(false);
        actionCtl.setEditable(false);
        logCtl.setEditable(false);
        
        // Any property change on the credential control rereads with the newly selected
        // credential; in latest mode latest.properties is reread first and the job name, action
        // and log path are rebuilt from it.
        credentialCtl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
            	jobCredential = credentialCtl.getValue().get();
                if (latest) {
                    Properties latestProps = getLatestProps(conn, latestPath, jobCredential);
                    if (latestProps != null) {
                        jobName = latestProps.getProperty("job");
                        jobNameCtl.set(jobName);
                        action = latestProps.getProperty("action");
                        actionCtl.set(action);
                        // Strips "latest.properties" from latestPath to get the scripts directory,
                        // then applies the same '$'-to-'_' naming as createControls.
                        logPath = latestPath.substring(0, latestPath.length() - "latest.properties".length()) + ((jobName != null)?jobName.replace('$', '_'):"") + ".log";
                    }
                }
                log = getLog(conn, logPath, jobCredential);
                // The log editor is editable only around set and goes back to read-only in
                // finally, even if set throws.
                logCtl.setEditable(true);
                try {
                    logCtl.set(log);
                } finally {
                    logCtl.setEditable(false);
                }
            }
        });

        List<ActionControl> list = new ArrayList<ActionControl>();
        list.add(credentialCtl);
        list.add(jobNameCtl);
        list.add(actionCtl);
        list.add(logCtl);
        return list;
    }  
    
    /**
     * Runs the "retrieveLog" call with LOG_PATH and CREDENTIAL bound by name and returns the
     * LOG_CONTENT CLOB as a string. Any exception while calling or reading yields the
     * NO_LOG_MESSAGE text instead; null comes back only when the lock is not obtained. It is
     * called both inside createControls' locked section and from the credential listener.
     */
    private String getLog(Connection conn, String logPath, String credential) {
    	String retVal = null;
        if( Connections.getInstance().lock(conn)) {
	        try {  
		        String logQuery = this.getQuery(conn, "retrieveLog" );
		        String logContent;
		        try (CallableStatement stmt = conn.prepareCall(logQuery)) {
			        stmt.setString("LOG_PATH", logPath);        
			        stmt.setString(ViewJobLogAction.CREDENTIAL, credential);
			        stmt.registerOutParameter("LOG_CONTENT", java.sql.Types.CLOB);
		            stmt.execute();
		            Clob clob = stmt.getClob("LOG_CONTENT");

		            try (Reader reader = clob.getCharacterStream()) {
		            StringBuffer buffer = new StringBuffer();
		            int input = reader.read();
		            // Reads one character at a time until read returns -1 at the end of the CLOB.
		            while( input >= 0 ) {
		                buffer.append((char)input);
		                input = reader.read();
		            }
		            logContent = buffer.toString();
		            }
		        } catch( Exception ex ) {
		            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
		            logContent = DbaNavigatorResources.getString("NO_LOG_MESSAGE");
		        }
		        retVal = logContent;
	        } finally {
	        	Connections.getInstance().unlock(conn);
	        }
        }
        return retVal;
    }

    /**
     * Uses the same "retrieveLog" call to read latest.properties and parses its content as
     * key=value properties such as job and action. Returns null when the lock is not obtained or
     * the call fails before the Properties object exists; a failure while loading returns an empty
     * or partly filled Properties.
     */
    private Properties getLatestProps(Connection conn, String logPath, String credential) {
        Properties retVal = null;
        if (Connections.getInstance().lock(conn)) {
            try {  
                String logQuery = this.getQuery(conn, "retrieveLog");
                try (CallableStatement stmt = conn.prepareCall(logQuery)) {
                    stmt.setString("LOG_PATH", logPath);        
                    stmt.setString(ViewJobLogAction.CREDENTIAL, credential);
                    stmt.registerOutParameter("LOG_CONTENT", java.sql.Types.CLOB);
                    stmt.execute();
                    Clob clob = stmt.getClob("LOG_CONTENT");
                    retVal = new Properties();
                    try (Reader reader = clob.getCharacterStream()) {
                        retVal.load(reader);
                    }
                } catch( Exception ex ) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
        return retVal;
    }

	@Override
	protected String getScript(Values values) {
		return null;
	}
}
