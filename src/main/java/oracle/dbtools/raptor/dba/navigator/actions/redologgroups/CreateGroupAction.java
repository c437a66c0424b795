/*
 * Dialog that adds a redo log group. createControls first reads the existing group numbers under a
 * connection lock and proposes the lowest unused one. For CREATE_LIKE it then, in a second locked
 * query, copies each member directory and the block count of the selected group. The controls hold
 * the group number, a directory/file-name member table and a file size. getScript joins each row's
 * directory and name into a quoted list inside ADD LOGFILE GROUP n (...) SIZE.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.FileSizeActionControl;
import oracle.dbtools.raptor.ui.controls.TableActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class CreateGroupAction extends ActionDialog {
   /**
    * The keys name the controls and are also used by getScript to read their values back.
    */
   private static final String GROUP_NO = "GroupNo";
   private static final String MEMBERS = "Members";
   private static final String FILE_SIZE = "FileSize";
   
   protected String getTitle() {
      return DbaNavigatorResources.getString("CREATE_GROUP_TITLE");
   }
   
   private static enum Operation {
      CREATE_NEW,
      CREATE_LIKE
   }

   private Operation getOperation() {
      // Args must be exactly CREATE_NEW or CREATE_LIKE, or valueOf throws
      // IllegalArgumentException.
      return Operation.valueOf(getArgs());
   }
   
   protected List<ActionControl> createControls(Connection connection) {
	  if (DbaUtil.isPDB(connection)) {
	    MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"), DbaNavigatorResources.getString("ERROR_TITLE"), null);  
	    throw new RuntimeException("not supported for pluggable database");
	  }
      Operation op = getOperation();
      String objectName = getObjectName();
      
      // Stays empty if the lock or query fails, in which case the proposed number is 1.
      HashSet<Long> groups = new HashSet<Long>();
      if (Connections.getInstance().lock(connection)) {
         ResultSet rs = null;
         try {
            Map<String, String> bindParams = new HashMap();
            DBUtil util = DBUtil.getInstance(connection);
            util.setRaiseError(true);
            rs = util.executeOracleQuery(getQuery(connection, "getLogGroups"), bindParams);
            if (rs != null) {
               while(rs.next()) {
                  groups.add(rs.getLong("GROUP#"));
               }
            }
         } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).
              log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
         } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(connection);
         }
      }
      
      // lowest group number not yet in use
      long newGroupNo = -1;
      // The search counts up from 1 until it finds a number not in the set. With groups {1,2,4}, 1
      // and 2 are skipped and 3 is chosen. The loop ends because the set is finite.
      long groupNo = 1;
      while (newGroupNo < 0) {
         if (!groups.contains(groupNo)) {
            newGroupNo = groupNo;
         }
         groupNo++;
      }
      
      ArrayList<PathRow> members = new ArrayList<PathRow>();
      // In CREATE_LIKE each member row overwrites this value with NUM_BLOCKS, so the last row's
      // count is used.
      long fileSize = 100; //default size when no existing group is copied
      if (op == Operation.CREATE_NEW) {
         // One placeholder row, whose directory prompt ends in a slash so that concatenating the
         // directory and name still has a separator.
         members.add(new PathRow(DbaNavigatorResources.getString("ENTER_VALUE_PROMPT") + "/", DbaNavigatorResources.getString("ENTER_VALUE_PROMPT")));
      } else if (Connections.getInstance().lock(connection)) {
         ResultSet rs = null;
         try {
            Map<String, String> bindParams = new HashMap();
            // The trimmed name is bound as GROUPNO for the member query.
            bindParams.put("GROUPNO", objectName.substring(1)); //skip over the first character of the object name
            DBUtil util = DBUtil.getInstance(connection);
            util.setRaiseError(true);
            rs = util.executeOracleQuery(getQuery(connection, "getLogMembers"), bindParams);
            if (rs != null) {
               while(rs.next()) {
                  String aFileName = rs.getString("MEMBER");
                  // The split matches the member dialog. For example, C:\redo\r1.log has no
                  // forward slash, the backslash at index 7 is used, and the directory is
                  // C:\redo\.
                  int lastSplit = aFileName.lastIndexOf('/');
                  if (lastSplit < 0) {
                     lastSplit = aFileName.lastIndexOf('\\');
                  }
                  int directoryEnd = (lastSplit < 0 ? 0 : lastSplit + 1);
                  String directory = aFileName.substring(0, directoryEnd);
                  // Only the directory is copied. The file name starts as the prompt so that new
                  // members are not given existing file names.
                  String name = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
                  members.add(new PathRow(directory, name));
                  
                  fileSize = rs.getLong("NUM_BLOCKS");
               }
            }
         } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).
              log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
         } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(connection);
         }
      }
      
      ArrayList<String> memberColumns = new ArrayList<String>();
      memberColumns.add(DbaNavigatorResources.getString("DIRECTORY_LABEL"));
      memberColumns.add(DbaNavigatorResources.getString("FILE_NAME_LABEL"));
      
      TextBoxActionControl groupNoControl = new TextBoxActionControl(GROUP_NO, DbaNavigatorResources.getString("GROUP_LABEL"), Long.toString(newGroupNo), TextBoxActionControl.getIntegerFormat());
      TableActionControl membersControl = new TableActionControl(MEMBERS, DbaNavigatorResources.getString("MEMBERS_LABEL"), 
         new PathRowFactory(), memberColumns, members, 3);
      // The block count is multiplied by 1024 before it goes to the control, so the default of 100
      // becomes 102400.
      FileSizeActionControl fileSizeControl = new FileSizeActionControl(FILE_SIZE, DbaNavigatorResources.getString("FILE_SIZE_LABEL"), 1024l * fileSize);
      ArrayList<ActionControl> actionControls = new ArrayList<ActionControl>();
      actionControls.add(groupNoControl);
      actionControls.add(membersControl);
      actionControls.add(fileSizeControl);
      return actionControls;
   }

   @Override
   protected String getScript(Values values) {
      StringBuffer script = new StringBuffer();
      script.append("ALTER DATABASE\n");
      script.append("ADD LOGFILE GROUP " + values.get(GROUP_NO));
      script.append(" (");
      List<String> directory = values.getList(MEMBERS, DbaNavigatorResources.getString("DIRECTORY_LABEL"));
      List<String> fileName = values.getList(MEMBERS, DbaNavigatorResources.getString("FILE_NAME_LABEL"));
      // The row count comes from the directory column, and the name list is indexed with the same
      // i. For example, two rows give ('/a/x.log', '/b/y.log').
      int members = directory.size();
      for (int i = 0; i < members; i++) {
         if (i == 0) {
            script.append('\'');
         } else {
            script.append(", '");
         }
         script.append(directory.get(i));
         script.append(fileName.get(i));
         script.append('\'');
      }
      script.append(")\nSIZE ");
      // The size text is the SizeClause sub-value of the file size control, appended after SIZE.
      script.append(values.get(FILE_SIZE, "SizeClause"));
      return script.toString();
   }

   /**
    * A new row copies the directory in column 0 of the selected row and uses the prompt for the
    * name. When nothing is selected, both cells use the prompt.
    */
   private class PathRowFactory implements TableActionControl.RowFactory {
      public TableActionControl.Row createRow(int row, TableActionControl.Row selected) {
         PathRow newRow;
         if (selected != null) {
            newRow = new PathRow(selected.getValue(0), DbaNavigatorResources.getString("ENTER_VALUE_PROMPT"));
         } else {
            newRow = new PathRow(DbaNavigatorResources.getString("ENTER_VALUE_PROMPT"),  DbaNavigatorResources.getString("ENTER_VALUE_PROMPT"));
         }
         return newRow;
      }
      
   }
   /**
    * Two-cell table row with the directory in column 0 and the file name in column 1. Every cell
    * is editable, and any other column index throws ArrayIndexOutOfBoundsException.
    */
   private class PathRow implements TableActionControl.Row {
      private String[] _cols;
      
      PathRow(String col1, String col2) {
         _cols = new String[] {col1, col2};
      }

      public boolean isValueEditable(int column) {
         return true;
      }

      public void setValue(int column, String value) {
         _cols[column] = value;
      }

      public String getValue(int column) {
         return _cols[column];
      }
   }
}
