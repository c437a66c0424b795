/*
 * Opens the Data Guard console for the connection associated with a category and key pair. get()
 * resolves the associated connection name through DbaMetricsUtil, which calls runHandleTask with
 * that name. runHandleTask queues a non-cancellable background task that opens the connection and
 * checks whether it is a Data Guard database. It then either drills to the console through
 * showDataGuardConsole or shows an information or error dialog. Both string properties are read
 * only when get() runs, so they must be set before then.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.common;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.navigator.Drill.DBADrillLink;
import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsArb;
import oracle.dbtools.raptor.dba.navigator.metrics.DbaMetricsUtil;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Drill to Data Guard Console
 */
public class DrillToDataGuard implements Action {
	/**
	 * Category and key are read together in get() to look up the associated connection; changing
	 * them later affects only the next invocation.
	 */
	private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");
	private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");
	
	public DrillToDataGuard() {
		init();
	}
	
	/**
	 * connectionCategory property
	 * 
	 * @return value of this DrillToDataGuard's connectionCategory property
	 */
	public String getConnectionCategory() {
		return connectionCategoryProperty.get();
	}

	/**
	 * set value of connectionCategory property
	 * 
	 * @param value set this DrillToDataGuard's connectionCategory property to value
	 */
	public void setConnectionCategory(String value) {
		connectionCategoryProperty.set(value);
	}

	/**
	 * connectionCategory property
	 * 
	 * @return this DrillToDataGuard's connectionCategory property for binding
	 */
	public StringProperty connectionCategoryProperty() {
		return connectionCategoryProperty;
	}

	/**
	 * connectionKey property
	 * 
	 * @return value of this DrillToDataGuard's connectionKey property
	 */
	public String getConnectionKey() {
		return connectionKeyProperty.get();
	}

	/**
	 * set value of connectionKey property
	 * 
	 * @param value set this DrillToDataGuard's connectionKey property to value
	 */
	public void setConnectionKey(String value) {
		connectionKeyProperty.set(value);
	}

	/**
	 * connectionKey property
	 * 
	 * @return this DrillToDataGuard's connectionKey property for binding
	 */
	public StringProperty connectionKeyProperty() {
		return connectionKeyProperty;
	}

	@Override
	public Boolean get() {
		// The connection name reaches runHandleTask through a callback rather than as a return
		// value, so the work happens whenever DbaMetricsUtil invokes it; get() reports true
		// without waiting for it.
		DbaMetricsUtil.callAssociatedConnectionNameAction(getConnectionCategory(), getConnectionKey(), this::runHandleTask);
		return true;
	}
	
	private void runHandleTask(String connectionName) {
		// The task is labelled with the CONNECTING message and runs in MODAL_OPTIONAL mode; doWork
		// always returns null because the outcome is reported through dialogs or the log, not
		// through a result.
		RaptorTask<Void> task = new RaptorTask<Void>(DbaMetricsArb.getString("CONNECTING"), false, IRaptorTaskRunMode.MODAL_OPTIONAL) {							
			@Override
			protected Void doWork() throws TaskException {
				try {
					Connection connection = Connections.getInstance().getConnection(connectionName);
					if(connection!=null) {
						try {
							// A database that is not Data Guard gets an information dialog showing
							// the connection's display name instead of a drill.
							if(DbaUtil.isDataguard(connection)){
								showDataGuardConsole(connection, connectionName);
							}else{
								SwingUtilities.invokeLater( () -> MessageDialog.information(Ide.getMainWindow(), DbaMetricsArb.format("NOT_DATAGUARD", Connections.getDisplayName(connectionName)), DbaMetricsArb.getString("INFO"), null) );
							}
						}catch(RuntimeException e){
							// A RuntimeException from the check or the drill is only logged as a
							// warning, and no dialog is shown.
							Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to perform action", e);
						}
					} else {
						// A null connection for the name produces the CONNECTION_DOESNT_EXIST
						// error dialog.
						SwingUtilities.invokeLater( () -> MessageDialog.error(Ide.getMainWindow(), DbaMetricsArb.format("CONNECTION_DOESNT_EXIST", Connections.getDisplayName(connectionName)), DbaMetricsArb.getString("ERROR"), null) );
					}
				} catch (DBException e) {
					// A DBException from opening the connection puts its localized message into
					// the UNABLE_TO_CONNECT error; every dialog here is posted onto the Swing
					// event thread with invokeLater.
					SwingUtilities.invokeLater( () -> MessageDialog.error(Ide.getMainWindow(), DbaMetricsArb.format("UNABLE_TO_CONNECT", Connections.getDisplayName(connectionName), e.getLocalizedMessage()), DbaMetricsArb.getString("ERROR"), null) );
				}
				return null;
			}
		};  
		// Cancelling is turned off before the task is handed to the shared task manager to run.
		task.setCancellable(false);
		RaptorTaskManager.getInstance().addTask(task);
	}

	/**
	 * Builds a drill link of type DATAGUARD whose owner is the connection's user name and whose
	 * connection is the given name, then performs the drill.
	 */
	private void showDataGuardConsole(Connection connection, String connectionName) {
		String userName = DbaUtil.getUserName(connection);
		DBADrillLink drillLink = new DBADrillLink();
		drillLink.setType("DATAGUARD");	 //$NON-NLS-1$
		drillLink.setOwner(userName);
		drillLink.setConnName(connectionName);
		drillLink.performDrill();
	}
}
