/*
 * Runs a Data Guard drill for the connection associated with a metrics panel entry. call hands the
 * category and key to DbaMetricsUtil, whose callback receives a connection name and starts
 * runHandleTask. That task opens the named connection and checks whether the database is a Data
 * Guard configuration. It then either builds a DATAGUARD drill link in showDataGuardConsole or
 * shows an information or error dialog.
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
import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class DrillToDataGuardAction extends AbstractContextObject implements Action {
    /**
     * Category and key are JavaFX properties named after their getters. Both are read only inside
     * call, so the values set any time before call are the ones used.
     */
    private final StringProperty connectionCategoryProperty = new SimpleStringProperty(this, "connectionCategory");
    private final StringProperty connectionKeyProperty = new SimpleStringProperty(this, "connectionKey");
    
    public String getConnectionCategory() {
        return connectionCategoryProperty.get();
    }
    
    public void setConnectionCategory(String name) {
        connectionCategoryProperty.set(name);
    }
    
    public StringProperty connectionCategoryProperty() {
        return connectionCategoryProperty;
    }

    public String getConnectionKey() {
        return connectionKeyProperty.get();
    }
    
    public void setConnectionKey(String name) {
        connectionKeyProperty.set(name);
    }
    
    public StringProperty connectionKeyProperty() {
        return connectionKeyProperty;
    }

    @Override
    public Boolean call(NamedValues args) {
        // The lambda runs only if DbaMetricsUtil supplies a connection name. call returns true
        // whether or not it does.
        DbaMetricsUtil.callAssociatedConnectionNameAction(getConnectionCategory(), getConnectionKey(), connectionName -> {
            runHandleTask(connectionName);
        });
        return true;
    }
    
    private void runHandleTask(String connectionName) {
        // The task is labelled with the CONNECTING string and added to RaptorTaskManager with
        // cancelling turned off, so once queued it runs through to one of its outcomes.
        RaptorTask<Void> task = new RaptorTask<Void>(DbaMetricsArb.getString("CONNECTING"), false, IRaptorTaskRunMode.MODAL_OPTIONAL) {

            @Override
            protected Void doWork() throws TaskException {
                try {
                    // A DBException from opening the connection is caught below and shown with its
                    // localized message. A null result instead gives the connection-doesn't-exist
                    // error.
                    Connection conn = Connections.getInstance().getConnection(connectionName);
                    if (conn != null) {
                        try {
                            if (DbaUtil.isDataguard(conn)) {
                                showDataGuardConsole(conn, connectionName);
                            } else {
                                // Dialogs are posted to the Swing event thread with invokeLater
                                // rather than opened from inside doWork.
                                SwingUtilities.invokeLater(() -> {
                                    MessageDialog.information(Ide.getMainWindow(), DbaMetricsArb.format("NOT_DATAGUARD", Connections.getDisplayName(connectionName)), DbaMetricsArb.getString("INFO"), null);
                                });
                            }
                        } catch (RuntimeException e) {
                            // A RuntimeException from the Data Guard check or the drill is only
                            // logged at WARNING, and the user sees no dialog for it.
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to perform action", e);
                        }
                    } else {
                        SwingUtilities.invokeLater(() -> {
                            MessageDialog.error(Ide.getMainWindow(), DbaMetricsArb.format("CONNECTION_DOESNT_EXIST", Connections.getDisplayName(connectionName)), DbaMetricsArb.getString("ERROR"), null);
                        });
                    }
                } catch (DBException e) {
                    SwingUtilities.invokeLater(() -> {
                        MessageDialog.error(Ide.getMainWindow(), DbaMetricsArb.format("UNABLE_TO_CONNECT", Connections.getDisplayName(connectionName), e.getLocalizedMessage()), DbaMetricsArb.getString("ERROR"), null);
                    });
                }
                return null;
            }
        };
        task.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    private void showDataGuardConsole(Connection conn, String connName) {
        // The drill link carries the session's user name as owner plus the connection name.
        // performDrill is invoked directly on the thread running doWork.
        String currentUser = DbaUtil.getUserName(conn);
        DBADrillLink link = new DBADrillLink();
        link.setType("DATAGUARD");
        link.setOwner(currentUser);
        link.setConnName(connName);
        link.performDrill();
    }
}
