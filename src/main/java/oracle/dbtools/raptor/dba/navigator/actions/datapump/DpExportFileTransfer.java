/*
 * Copies the log file and dump files of a Data Pump export job from the local file system to a
 * directory on a remote host reached over SSH. createControls builds the form, and
 * initializeStaticValues fills the file list from the job's table and the connection list from SSH
 * connections. initializeValues then installs the glass pane, the close veto, and the change
 * listeners that load directories and paths in background tasks. doAction opens an SSH session to
 * the chosen connection's host, starts a nested transfer task, and polls until that task ends;
 * closeDialogListener then closes or reshows the dialog.
 */
package oracle.dbtools.raptor.dba.navigator.actions.datapump;

import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ssh.SshFilter;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.ActionContext;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.JavaActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.ListActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.SshSessionLocation;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.task.TransferTaskByteProgressMonitor;
import oracle.dbtools.util.Logger;
import oracle.javatools.dialogs.MessageDialog;

public class DpExportFileTransfer extends JavaActionDialog {

    @Override
    protected void doAction(ActionContext context) {

        // Runs in the task viewer and is registered through addTask with closeOnFinish set, so its
        // outcome reaches closeDialogListener.
        addTask(new RaptorTask<Void>(DbaNavigatorResources.getString("DP_XFER_TITLE"), true, IRaptorTaskRunMode.TASKVIEWER) {
            protected Void doWork() throws TaskException {
                try {
                    // exportFileList is built in initializeStaticValues, so createControls must
                    // have run before this task starts.
                    FileSet set = new FileSet(Location.getLocal(), exportFileList);
                    // The combo holds display names, and _connMap turns the chosen one back into
                    // the real connection name; the blank first entry has no map entry.
                    String conn_name = getValues().get(TARGET_CONNECTION);
                    String connectionName = _connMap.get(conn_name);
                    // The SSH host is read from the connection's "SshHost.NAME" property; only
                    // connections that pass SshFilter are offered in the combo.
                    String hostname = (String) Connections.getInstance().getConnectionInfo(connectionName).get("SshHost.NAME");
                    HostDescriptor descriptor = Client.getInstance().getStore().getHostDescriptor(hostname);
                    HostConnection sout = Client.getInstance().openConnection(descriptor);

                    Location location = new SshSessionLocation(sout.getSession());

                    // The nested task runs with NO_GUI; its progress reaches the user through the
                    // monitor attached to this outer task below.
                    TransferTask transfer_task = TransferManager.INSTANCE.createTransferTask("DataPumpExportFileTransferTask", IRaptorTaskRunMode.NO_GUI, set, location, getValues().get(TARGET_DIRECTORY_PATH));
                    // Runs on the transfer task's side and only records the outcome; a failure's
                    // throwable is kept in actionThrowable so the loop below can rethrow it.
                    transfer_task.getDescriptor().addListener(new RaptorTaskAdapter() {
                        public void taskFailed(RaptorTaskEvent event) {
                            actionThrowable = event.getThrowable();
                            done();
                        }

                        public void taskFinished(RaptorTaskEvent event) {
                            done();
                        }

                        private void done() {
                            transferTaskDone = true;
                        }
                    });
                    // Reports byte progress to this outer task in steps of four transfer chunks.
                    transfer_task.getProgressMonitor().addListener(new TransferTaskByteProgressMonitor(this, FileInfo.CHUNK_SIZE * 4L));

                    setMessage("Transfering " + set.getPaths().size() + " files");
                    // Cleared before the task is queued, so a true value left by an earlier run
                    // cannot end the wait at once, and a fast finish cannot be overwritten.
                    transferTaskDone = false;
                    RaptorTaskManager.getInstance().addTask(transfer_task);
                    // wait for the transfer task to finish or fail
                    while (!transferTaskDone) {
                        // Polls every five seconds, so the outer task may end up to five seconds
                        // after the transfer does.
                        Thread.sleep(5000);
                    }
                    if (null != actionThrowable) {
                        // Rethrowing makes the outer task fail, which sends closeDialogListener
                        // down its error path.
                        throw actionThrowable;
                    }
                    return null;
                } catch (Throwable e) {
                    // Every throwable is wrapped, including an InterruptedException raised by the
                    // sleep.
                    throw new TaskException(e);
                }
            }
        }, true);

    }

    protected String getHelpId() {
        return "f1_dba_data_pump_export_file_transfer_html";
    }

    /**
     * Set by the transfer task's listener and read by the polling loop in doAction.
     */
    private boolean transferTaskDone;
    private Throwable actionThrowable;

    // controls
    private static final String EXPORT_JOB = "ExportJob";
    private static final String EXPORT_FILES = "ExportFiles";
    private static final String TARGET_CONNECTION = "TargetConnection";
    /**
     * Static, so all instances share it; maps a display name to a connection name, gains entries
     * each time the controls are built, and never has any removed here.
     */
    private static HashMap<String, String> _connMap = new HashMap<String, String>();
    private static final String TARGET_DIRECTORY = "TargetDirectory";
    private static final String TARGET_DIRECTORY_PATH = "TargetDirectoryPath";
    private static final String NETWORK_TYPE = "networkType";
    private ListActionControl exportFiles;
    private ArrayList<String> exportFileList;
    private ComboBoxActionControl targetConnection;
    private ComboBoxActionControl targetDirectory;
    private TextBoxActionControl targetDirectoryPath;

    /**
     * Returns the controls in display order and then fills the file list and the connection combo,
     * which needs exportFiles and targetConnection to exist first.
     */
    protected List<ActionControl> createControls(Connection conn) {

        ArrayList<ActionControl> list = new ArrayList<ActionControl>();

        // readonly job name
        ActionControl job = new TextBoxActionControl(EXPORT_JOB, DbaNavigatorResources.getString("DP_XFER_JOB_LABEL"), getObjectName());
        job.setEditable(false);
        exportFiles = new ListActionControl(EXPORT_FILES, DbaNavigatorResources.getString("DP_XFER_FILES_LABEL"), new String[] {});
        exportFiles.setEditable(false);
        targetConnection = new ComboBoxActionControl(TARGET_CONNECTION, DbaNavigatorResources.getString("DP_XFER_TGT_CONN_LABEL"), new String[] {});
        targetDirectory = new ComboBoxActionControl(TARGET_DIRECTORY, DbaNavigatorResources.getString("DP_XFER_TGT_DIR_LABEL"), new String[] {});
        targetDirectoryPath = new TextBoxActionControl(TARGET_DIRECTORY_PATH, DbaNavigatorResources.getString("DP_XFER_TGT_DIR_PATH_LABEL"), "");
        targetDirectoryPath.setEditable(false);

        ComboBoxActionControl networkType = new ComboBoxActionControl(NETWORK_TYPE, //
                DbaNavigatorResources.getString("NETWORK_TYPE_LABEL"), //
                new String[] { // 
                        DbaNavigatorResources.getString("NETWORK_TYPE_EXTREMELY_SLOW"), //
                        DbaNavigatorResources.getString("NETWORK_TYPE_TYPICAL"), //
                        DbaNavigatorResources.getString("NETWORK_TYPE_EXTREMELY_FAST")//
                }, //
                DbaNavigatorResources.getString("NETWORK_TYPE_TYPICAL"));

        list.add(job);
        list.add(exportFiles);
        list.add(targetConnection);
        list.add(targetDirectory);
        list.add(targetDirectoryPath);
        list.add(networkType);

        initializeStaticValues();
        return list;

    }

    @SuppressWarnings("unchecked")
    private void initializeStaticValues() {
        // The selected object's name is used as a table holding name/value rows for the job and
        // one row per job file.
        String table_name = (String) getDBObject().getDictionary().get("OBJECT_NAME");
        DBUtil dbutil = DBUtil.getInstance(getDBObject().getConnection());
        dbutil.setRaiseError(true);
        // Two steps: the directory object name is read from the job table, then its path is looked
        // up in ALL_DIRECTORIES. Single quotes are doubled, so O'X becomes 'O''X' in the literal.
        String log_file_directory = dbutil.executeReturnOneCol(String.format("select value_t from %s where name='LOG_FILE_DIRECTORY'", table_name));
        String log_file_dir_path = dbutil.executeReturnOneCol(String.format("select DIRECTORY_PATH from ALL_DIRECTORIES where DIRECTORY_NAME='%s'",
                log_file_directory == null ? null : log_file_directory.replace("'", "''")));
        // A missing path is only logged; loading goes on with a null directory.
        if (null == log_file_dir_path) {
            Logger.severe(getClass(), "Can't determine log file directory path.");
        }
        File logFileDirPath = null == log_file_dir_path ? null : new File(log_file_dir_path);
        Logger.info(getClass(), "log file directory: " + logFileDirPath);
        // An unreadable directory is logged but does not stop the dialog from loading.
        if (null != logFileDirPath && !logFileDirPath.isDirectory()) {
            Logger.severe(getClass(), "Can't access log file directory path: " + log_file_dir_path);
        }
        String log_file_name = dbutil.executeReturnOneCol(String.format("select value_t from %s where name='LOG_FILE_NAME'", table_name));
        // With a null directory this is the same as new File(log_file_name), a relative path; a
        // null file name makes the constructor throw NullPointerException.
        File logFilePath = new File(logFileDirPath, log_file_name);
        Logger.info(getClass(), "log file: " + logFilePath);
        if (!logFilePath.canRead()) {
            Logger.severe(getClass(), "Can't access log_file: " + logFilePath);
        }

        // create exportFileList
        exportFileList = new ArrayList<String>();
        // The log file comes first in the list, ahead of the dump files.
        exportFileList.add(String.valueOf(logFilePath));

        // iterate over user file names; row 0 holds the column headers

        List<List<String>> data = dbutil.executeReturnListofList(String.format("select USER_DIRECTORY, USER_FILE_NAME, FILE_NAME from %s where FILE_TYPE is not null and USER_FILE_NAME is not null", table_name), null);
        Logger.info(getClass(), String.valueOf(data));
        int size = data.size();
        // Row 0 holds the headers, so a result of three rows adds two files. Only column 2,
        // FILE_NAME, is used; the other two selected columns are ignored.
        for (int i = 1; i < size; ++i) {
            String file_name = data.get(i).get(2);
            exportFileList.add(file_name);
        }

        {
            String[] temp = new String[exportFileList.size()];
            exportFiles.setListData(exportFileList.toArray(temp));
        }

        // Only connections that pass SshFilter are listed, since the transfer needs their SSH
        // host.
        List<String> connNames = Arrays.asList(Connections.getInstance().getConnNames(SshFilter.INSTANCE));
        for (String conn_name : connNames) {
            // Keyed by display name, so if two connections share a display name, the later one
            // wins.
            _connMap.put(Connections.getDisplayName(conn_name), conn_name);
        }
        {
            List<String> temp = new ArrayList<String>();
            // The blank choice sorts first because the empty string orders before any non-empty
            // one, e.g. ["", "dev", "prod"].
            temp.add("");
            temp.addAll(_connMap.keySet());
            String[] pdw = temp.toArray(new String[0]);
            Arrays.sort(pdw);
            // Starts with the blank choice selected, so no directory query runs until the user
            // picks a connection.
            targetConnection.reset(pdw, "");
        }
    }

    @Override
    protected String getTitle() {
        return DbaNavigatorResources.getString("DP_XFER_TITLE");
    }

    /**
     * Created in initializeValues; addTask attaches every task to it so progress shows over the
     * dialog.
     */
    private GlassPaneTaskViewer glassPaneTaskViewer;
    /**
     * Vetoes one close and then removes itself; the failure path re-adds it.
     */
    private VetoableChangeListener dontCloseDialogListener;

    /**
     * closeDialogListener is created in initializeValues, so tasks that close on finish must be
     * added after that.
     */
    protected void addTask(RaptorTask<?> task, boolean closeOnFinish) {
        if (closeOnFinish) {
            task.getDescriptor().addListener(closeDialogListener);
        }
        // give task to taskManager with associated glassPanes
        RaptorTaskManager.getInstance().addTask(task, Collections.singletonList(glassPaneTaskViewer));

    }

    @Override
    protected void initializeValues(final JEWTDialog dialog) {
        super.initializeValues(dialog);

        glassPaneTaskViewer = new GlassPaneTaskViewer();
        glassPaneTaskViewer.setBackground(dialog.getBackground());
        {
            dialog.setGlassPane(glassPaneTaskViewer);
        }

        // Vetoes the first "closed" change so the dialog stays open while the task started by it
        // runs; a later close is not vetoed.
        dontCloseDialogListener = new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent pce) throws PropertyVetoException {
                if ("closed" == pce.getPropertyName()) {
                    dialog.removeVetoableChangeListener(this);
                    throw new PropertyVetoException(null, pce);
                }
            }
        };
        dialog.addVetoableChangeListener(dontCloseDialogListener);

        // Modeless so the rest of the application stays usable while the transfer runs.
        dialog.setModalityType(Dialog.ModalityType.MODELESS);

        // Cancel and finish close the dialog and show the status together with the form contents;
        // failure keeps the dialog, shows it again, and shows an error.
        closeDialogListener = new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent taskEvent) {
                done(taskEvent, true);
            }

            @Override
            public void taskFailed(RaptorTaskEvent taskEvent) {
                done(taskEvent, false);
            }

            @Override
            public void taskFinished(RaptorTaskEvent taskEvent) {
                done(taskEvent, true);
            }

            private void done(RaptorTaskEvent taskEvent, boolean closeDialog) {
                String msg = taskEvent.getTaskDescriptor().getStatus().value();
                JPanel main = LayoutControl.GBC.createPanel();
                main.add(new JLabel(msg), LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
                if (closeDialog) {
                    main.add(LayoutControl.GBC.createDialogMainPanel(dialog.getContent()), LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
                    // Closes the dialog, passing the cancelled flag from the task.
                    dialog.closeDialog(taskEvent.getTaskDescriptor().isCancelled());
                    MessageDialog.information(dialog.getParent(), main, getTitle(), getHelpId());
                } else {
                    Throwable t = taskEvent.getThrowable();
                    if (null != t) {
                        // Shows the message together with only the first stack frame, to keep the
                        // error dialog short.
                        JTextArea tb = new JTextArea(t.getLocalizedMessage() + "\n" + t.getStackTrace()[0]);
                        tb.setEditable(false);
                        main.add(tb, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
                    }
                    // Re-arms the veto so that the next run is again protected from closing the
                    // dialog.
                    dialog.addVetoableChangeListener(dontCloseDialogListener);
                    dialog.setVisible(true);
                    MessageDialog.error(dialog.getParent(), main, getTitle(), getHelpId());
                }
            }
        };

        // On each connection change, loads that connection's directory names in a background task;
        // connectionName is captured when the event fires.
        targetConnection.addPropertyChangeListener(event -> {
            String connk = getValues().get(TARGET_CONNECTION);
            String connectionName = _connMap.get(connk);
            String target_directory_query = "select DIRECTORY_NAME from ALL_DIRECTORIES";
            DeferUIOperationTask dac2 = new DeferUIOperationTask(TARGET_DIRECTORY) {

                ArrayList<String> directory_list = new ArrayList<String>();

                @Override
                protected Object doWork() throws TaskException {
                    DBUtil dbutil = DBUtil.getInstance(getConnectionName());
                    dbutil.setRaiseError(true);
                    List<List<String>> data = dbutil.executeReturnListofList(target_directory_query, null);
                    int size = data.size();
                    // Row 0 holds the headers, so the loop starts at 1 and takes DIRECTORY_NAME
                    // from column 0.
                    for (int i = 1; i < size; ++i) {
                        String value = data.get(i).get(0);
                        directory_list.add(value);
                    }
                    return null;
                }

                @Override
                protected void invokeLater() {
                    // Sorted and applied in invokeLater, which updates the combo after the
                    // background query.
                    String[] temp = directory_list.toArray(new String[0]);
                    Arrays.sort(temp);
                    targetDirectory.reset(temp);
                }

                @Override
                public String getConnectionName() {
                    return connectionName;
                }

                @Override
                public String getQuery() {
                    return target_directory_query;
                }
            };
            addTask(dac2, false);

        });
        // On each directory change, looks up the directory's path on the target connection;
        // doAction uses this path as the transfer destination.
        targetDirectory.addPropertyChangeListener(event -> {
            String connk = getValues().get(TARGET_CONNECTION);
            String connectionName = _connMap.get(connk);
            String dir_name = getValues().get(TARGET_DIRECTORY);
            // Quotes are doubled the same way as in initializeStaticValues.
            String target_directory_path_query = String.format("select DIRECTORY_PATH from ALL_DIRECTORIES where DIRECTORY_NAME='%s'"
                    , dir_name == null ? null : dir_name.replace("'", "''"));
            DeferUIOperationTask dac2 = new DeferUIOperationTask(TARGET_DIRECTORY_PATH) {

                String target_directory_path;

                @Override
                protected Object doWork() throws TaskException {
                    DBUtil dbutil = DBUtil.getInstance(getConnectionName());
                    dbutil.setRaiseError(true);
                    target_directory_path = dbutil.executeReturnOneCol(target_directory_path_query);
                    return null;
                }

                @Override
                protected void invokeLater() {
                    targetDirectoryPath.set(target_directory_path);
                }

                @Override
                public String getConnectionName() {
                    return connectionName;
                }

                @Override
                public String getQuery() {
                    return target_directory_path_query;
                }
            };
            addTask(dac2, false);

        });
    }

    /**
     * Assigned in initializeValues and attached by addTask only when closeOnFinish is true.
     */
    private RaptorTaskAdapter closeDialogListener;
}
