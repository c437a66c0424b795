/*
 * Shows a dialog for cloning a pluggable database to a destination connection, then queues the
 * clone as a cancellable background task in the task viewer. The dialog collects the read-only
 * source PDB name, a destination connection, a network speed profile and a post-clone action. The
 * task is built as a CloneToCloudActionClosure that is given this dialog, so it shares the fields
 * below. Job and file rows in the destination's C##DBAAS_MONITOR tables are written only after
 * checkJobStatus has found the job table and while destConName is a key of _connMap. The update
 * helpers also need the jobId that createMoveRows stores, and a cancelled or failed task marks
 * those rows ERROR.
 */
package oracle.dbtools.raptor.dba.navigator.actions.pdbs;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ssh.SshFilter;
import oracle.dbtools.raptor.ui.actions.ActionContext;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.JavaActionDialog;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.transfer.task.TransferTaskProgressListenerAdapter;

import org.apache.sshd.client.session.ClientSession;

public class CloneToCloudAction extends JavaActionDialog {

  /////////////////////////////////////////////////////////////////////////
  //      Member Variables and Init Code Area
  /////////////////////////////////////////////////////////////////////////
  private static final String OBJECT_NAME            = "ObjectName";
  /**
   * Keys under which the controls are registered, so the chosen values can be read back by key.
   */
  private static final String CONNECTION_NAME        = "destConn";
  private static final String POST_ACTION            = "postAction";
  private static final String NETWORK_TYPE           = "networkType";
  /**
   * Maps each connection's display name to its real connection name. It is static, so all dialogs
   * share it, and createControls rebuilds it each time. The monitoring methods look up destConName
   * here to reach the destination connection.
   */
  static HashMap<String, String> _connMap  = new HashMap<String, String>();
  /**
   * Platform file separator, for example "/" on Unix or "\" on Windows.
   */
  final static String seperator = System.getProperty("file.separator");

  /**
   * Files to move; createFileRows inserts one monitoring row per entry of this list.
   */
  ArrayList<FileObject> _files;
  String sourceXmlFile;
  String destXmlFile;
  String sourcePath;
  String destPath;
  /**
   * Display name of the destination connection, used as the key into _connMap.
   */
  String destConName;
  DBUtil dest;
  DBUtil source;
  boolean sftpError = false;
  /**
   * Set by checkJobStatus. While it is false, every monitoring method returns at once, and the
   * create methods report success.
   */
  boolean tablesExist = false;
  /**
   * Stays -1 until createMoveRows stores the id returned by the job insert; the update methods do
   * nothing while it is -1.
   */
  int jobId = -1;
  boolean _error = false;
  boolean _canceled = false;
  Throwable _throwable = null;
  ClientSession session;
  {
    // Instance initializer, so each dialog starts with its own empty file list.
    _files = new ArrayList<FileObject>();
  }

  private static final String HELP_ID="f1_dba_clone_cloud_html";
  
  @Override
  protected String getHelpId() {
      return HELP_ID;
  }
  
  @Override
  protected String getTitle() {
      return DbaNavigatorResources.getString("CLONE_TO_CLOUD");
  }

  // declared here so that the clone task of this package can read them
  @Override
  protected String getObjectName() {
      return super.getObjectName();
  }

  @Override
  protected Values getValues() {
      return super.getValues();
  }

  @Override
  protected List<ActionControl> createControls(Connection connection) {
    // Clearing before refilling drops connections removed since the dialog was last built.
    _connMap.clear();
    for (String cname : Arrays.asList(Connections.getInstance().getConnNames(SshFilter.INSTANCE))){
      // Keyed by display name because the combo box shows display names. If two connections share
      // a display name, the later one replaces the earlier.
      _connMap.put(Connections.getDisplayName(cname), cname);
    }
    String sourceObjName = getObjectName();
    ActionControl nameControl = new TextBoxActionControl(
      OBJECT_NAME,
      DbaNavigatorResources.getString("SOURCE_PDB"),
      sourceObjName);
    nameControl.setEditable(false);
    // The preselected entry is the display name of the source object's own connection.
    ComboBoxActionControl connControl = new ComboBoxActionControl(
      CONNECTION_NAME,
      DbaNavigatorResources.getString("DESTINATION_CONN"),
      _connMap.keySet().toArray(new String[0]),
      Connections.getDisplayName(this.getDBObject().getConnectionName()));
    // Three speed choices, with the typical one preselected.
    ComboBoxActionControl netControl = new ComboBoxActionControl(
      NETWORK_TYPE,
      DbaNavigatorResources.getString("NETWORK_TYPE_LABEL"),
      new String [] {
        DbaNavigatorResources.getString("NETWORK_TYPE_EXTREMELY_SLOW"),
        DbaNavigatorResources.getString("NETWORK_TYPE_TYPICAL"),
        DbaNavigatorResources.getString("NETWORK_TYPE_EXTREMELY_FAST")},
      DbaNavigatorResources.getString("NETWORK_TYPE_TYPICAL"));
    // Replug is preselected; delete is the other choice.
    ComboBoxActionControl postControl = new ComboBoxActionControl(
       POST_ACTION,
       DbaNavigatorResources.getString("POST_CLONE_LABEL"),
       new String [] {
         DbaNavigatorResources.getString("POST_CLONE_DELETE"),
         DbaNavigatorResources.getString("POST_CLONE_REPLUG")},
       DbaNavigatorResources.getString("POST_CLONE_REPLUG"));
    List<ActionControl> list = new ArrayList<ActionControl>();
    list.add(nameControl);
    list.add(connControl);
    list.add(netControl);
    list.add(postControl);
    return list;
  }

  
  /*+----------------------------------------------------------------------+
   | Action Definition Area
   +----------------------------------------------------------------------*/

  final Throwable check_error(DBUtil db, String msg) {
    // Logs the message and the error code and text of db's last SQLException at SEVERE. It returns
    // that exception's cause, or null when there is no last exception or it has no cause.
    Throwable cause = null;
    SQLException sqlException = db.getLastException();
    if (sqlException != null) {
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, msg); 
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, Integer.toString(sqlException.getErrorCode())); 
      Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, sqlException.getMessage()); 
      cause = sqlException.getCause();
    }
    return cause;
  }
  boolean transferTaskDone;
  @Override
  protected void doAction(ActionContext context) {
    
    // The dialog itself is passed in, so the closure can read the entered values through
    // getObjectName and getValues.
    final RaptorTask task =
        new CloneToCloudActionClosure(this, DbaNavigatorResources.getString("CLONE_TO_CLOUD"), true, IRaptorTaskRunMode.TASKVIEWER);

    task.setCancellable(true);
    task.setPausable(false);
    // On cancel or failure, cleanUp marks the job and its unfinished files ERROR, if monitoring
    // rows exist.
    task.getDescriptor().addListener(new RaptorTaskAdapter() {

      @Override
      public void taskCancelled(RaptorTaskEvent event) {
        cleanUp();
      }

      @Override
      public void taskFailed(RaptorTaskEvent event) {
        cleanUp();
      }
      
    });


    final DBObject dbObject = getDBObject();
    ObjectAction oa = getObjectAction();
    // Without a configured ObjectAction, a new one is built with reloadParent set to true.
    if (null == oa) {
      oa = new ObjectAction();
      oa.setReloadParent(true); 
    }
    // The post-process listener is added before the task is handed to the manager, so it is in
    // place when the task runs.
    IRaptorTaskListener oal = ObjectActionController.getRaptorTaskListener(ObjectActionController.getPostProcessCallback(oa,dbObject));
    task.getDescriptor().addListener(oal);
    RaptorTaskManager.getInstance().addTask(task);
  } // End doAction

  final void cleanUp() {
    // Does nothing unless the monitoring tables exist and a job row was created.
    updateAllStatus("ERROR");
  }

  /**
   * Create a job row and its file rows in the monitoring tables
   * @param files the files being moved
   * @return false if the rows could not be written
   */
  final boolean createMoveRows(ArrayList<FileObject> files) {
      // Without monitoring tables, it reports success so the caller can go on without rows.
      if(tablesExist == false) {
        return true;
      }
      try {
          Connection destConn = Connections.getInstance().getConnection(_connMap.get(destConName));
          // An anonymous PL/SQL block with RETURNING id INTO ? returns the generated job id
          // through out parameter 3 in the same call.
          CallableStatement jobStatement = destConn
                  .prepareCall("begin INSERT INTO \"C##DBAAS_MONITOR\"."
                      + "\"SQLDEV_JOBS\" (ACTION, STATUS, HOST_NAME, PDB_NAME) "
                      + "VALUES ('PDB_MOVE', 'WORKING', ?, ?) RETURNING id into ?; end;");
          // getLocalHost can throw UnknownHostException; the catch below then logs it and returns
          // false.
          jobStatement.setString(1, InetAddress.getLocalHost().getHostName());
          jobStatement.setString(2, getObjectName());
          jobStatement.registerOutParameter(3, Types.INTEGER);
          jobStatement.execute();
          jobId = jobStatement.getInt(3);
          // Rolling back discards the uncommitted job row and any file rows already inserted on
          // this connection.
          if(createFileRows(jobId, files) == false) {
              //Failure
              destConn.rollback();
          }
          // The commit makes the job row and its file rows visible together.
          destConn.commit();
          return true;
      } catch (Exception e) {
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
          return false;
      }

  }

  /**
   * Each row starts at 0 percent moved with status MOVING. Rows come from the _files field, and
   * any exception stops the loop and returns false.
   */
  private boolean createFileRows(int jobId, ArrayList<FileObject> files) {
      if(tablesExist == false) {
        return true;
      }

      try  {
          for(FileObject file : _files) {
              Connection destConn = Connections.getInstance().getConnection(_connMap.get(destConName));
              CallableStatement fileStatement = destConn
                      .prepareCall("begin INSERT INTO \"C##DBAAS_MONITOR\"."
                          + "\"SQLDEV_JOB_FILES\" (JOB_ID, FILE_NAME, FILE_SIZE, PERCENT_MOVED, STATUS) "
                          + "VALUES (?, ?, ?, 0, 'MOVING'); end;");
              fileStatement.setInt(1, jobId);
              fileStatement.setString(2, file.getDestName());
              // The file size is bound as a float.
              fileStatement.setFloat(3, file.getSize());
              fileStatement.execute();
          }
          return true;
      } catch (Exception e) {
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
          return false;
      }
  }

  /**
   * Check whether the monitoring job table exists on the destination
   */
  final void checkJobStatus() {
      try {
          // The query only probes whether the job table exists, and the count is never read. Any
          // exception, such as a missing table or schema, turns monitoring off.
          CallableStatement jobStatement = Connections.getInstance().getConnection(_connMap.get(destConName))
                  .prepareCall("select count(1) from \"C##DBAAS_MONITOR\"."
                      + "\"SQLDEV_JOBS\" ");
          jobStatement.execute();
          tablesExist = true;
      } catch (Exception e) {
          tablesExist = false;
      }
  }

  /**
   * Update the Job status on the odcs
   * @param status
   */
  final void updateJobStatus(String status) {
      if(tablesExist == false) {
        return;
      }
      if(jobId == -1) {
          return;
      }
      Connection destConn = null;
      try {
          destConn = Connections.getInstance().getConnection(_connMap.get(destConName));
          CallableStatement jobStatement = destConn
                  .prepareCall("UPDATE \"C##DBAAS_MONITOR\"."
                      + "\"SQLDEV_JOBS\" "
                      + "SET STATUS = ? WHERE ID = ? AND STATUS != 'ERROR' ");
          jobStatement.setString(1, status);
          jobStatement.setInt(2, jobId);
          jobStatement.executeUpdate();
          destConn.commit();
      } catch (Exception e) {
          // The rollback's own exception is ignored, so the original error is the one logged.
          try {
              if (destConn != null) {
                  destConn.rollback();
              }
          } catch (SQLException e1) {
              //eat rollback Ex
          }
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
      }
  }

  /**
   * Update all the file status on the odcs
   * @param status
   */
  final void updateAllFileStatus(String status) {
      if(tablesExist == false) {
        return;
      }
      if(jobId == -1) {
          return;
      }
      Connection destConn = null;
      try {
          destConn = Connections.getInstance().getConnection(_connMap.get(destConName));
          CallableStatement statement = destConn
                  .prepareCall("UPDATE \"C##DBAAS_MONITOR\"." + "\"SQLDEV_JOB_FILES\" " + "SET STATUS = ? WHERE JOB_ID = ? AND STATUS != 'COMPLETE'");
          statement.setString(1, status);
          statement.setInt(2, jobId);
          statement.executeUpdate();
          destConn.commit();
      } catch (Exception e) {
          try {
              if (destConn != null) {
                  destConn.rollback();
              }
          } catch (SQLException e1) {
              //eat rollback Ex
          }
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
      }
  }

  /**
   * Update the file and Job status on the odcs
   * @param status
   */
  final void updateAllStatus(String status) {
      // Updates the files and the job in one transaction. The job update has no ERROR guard, so
      // unlike updateJobStatus it replaces any status.
      if(tablesExist == false) {
        return;
      }
      if(jobId == -1) {
          return;
      }
      Connection destConn = null;
      try {
          destConn = Connections.getInstance().getConnection(_connMap.get(destConName));
          CallableStatement fileStatement = destConn
                  .prepareCall("UPDATE \"C##DBAAS_MONITOR\"."
                      + "\"SQLDEV_JOB_FILES\" "
                      +"SET STATUS = ? WHERE JOB_ID = ? AND STATUS != 'COMPLETE'");
          fileStatement.setString(1, status);
          fileStatement.setInt(2, jobId);
          fileStatement.executeUpdate();
          CallableStatement jobStatement = destConn
                  .prepareCall("UPDATE \"C##DBAAS_MONITOR\"."
                      + "\"SQLDEV_JOBS\" "
                      + "SET STATUS = ? WHERE ID = ?");
          jobStatement.setString(1, status);
          jobStatement.setInt(2, jobId);
          jobStatement.executeUpdate();
          destConn.commit();
      } catch (Exception e) {
          try {
              if (destConn != null) {
                  destConn.rollback();
              }
          } catch (SQLException e1) {
              //eat rollback Ex
          }
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
      }
  }

    /**
     * When true, checkCompatible returns true without querying the destination.
     */
    private static boolean NO_COMPAT_CHECK = false;

    /**
     * destConn2 is passed straight to Connections as a real connection name, not looked up through
     * _connMap. path and name fill the two arguments of DBMS_PDB.CHECK_PLUG_COMPATIBILITY.
     */
    final boolean checkCompatible(String path, String name, String destConn2) {
        if(NO_COMPAT_CHECK) {
            return true;
        }
        String samePlatform = "";
        try {
            // The PL/SQL BOOLEAN result is turned into the text 'GOOD' or 'BAD', because it is
            // read back through a VARCHAR out parameter.
            CallableStatement compat = Connections.getInstance().getConnection(destConn2).prepareCall("DECLARE"
                                                                                                      + "    compat boolean;"
                                                                                                      + "    isOK Varchar2(10);"
                                                                                                      + " BEGIN"
                                                                                                      + "   compat := DBMS_PDB.CHECK_PLUG_COMPATIBILITY(?,?);"
                                                                                                      + " "
                                                                                                      + "  IF (compat) then"
                                                                                                      + "     isOk := 'GOOD';"
                                                                                                      + "  ELSE"
                                                                                                      + "     isOk := 'BAD';"
                                                                                                      + " "
                                                                                                      + "  END IF;"
                                                                                                      + " "
                                                                                                      + "  ? := isOk;"
                                                                                                      + " END;");
            compat.setString(1, path);
            compat.setString(2, name);
            compat.registerOutParameter(3, Types.VARCHAR);
            compat.execute(); 
            samePlatform = compat.getString(3); 
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage(), e);
        }
        
        // Only 'GOOD' counts as compatible. If the call throws, samePlatform stays empty and the
        // method returns false.
        if(samePlatform.equals("GOOD") == true) { 
            return true;
        } else {
            return false;
        }
    }

        
    /**
     * Adapts transfer-task progress callbacks onto a TransferProgress, passing each call and its
     * arguments through unchanged.
     */
    public static class TTProgressListener extends TransferTaskProgressListenerAdapter
    {
      private TransferProgress progress;
      
      TTProgressListener(TransferProgress progress)
      {
          this.progress = progress;
      }
      
      @Override
      public boolean count(long count)
      {
          // Returns whatever the wrapped progress object returns for this count.
          return progress.count(count);
      }
      
      @Override
      public void end()
      {
          progress.end();
      }
      
      @Override
      public void init(int units, String name, String meta, long total)
      {
          progress.init(units, name, meta, total);
      }
    }
  
}
