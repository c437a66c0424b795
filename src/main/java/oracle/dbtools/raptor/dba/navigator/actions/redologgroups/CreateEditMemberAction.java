/*
 * Dialog that adds a member file to a redo log group or renames an existing member. The mode is
 * parsed from the dialog args. createControls finds the group number, from the object name for
 * CREATE_NEW and otherwise by a locked query on the member path. It then splits the selected
 * member path to pre-fill the directory and file name fields. getScript joins the two fields into
 * either an ADD LOGFILE MEMBER or a RENAME FILE statement.
 */
package oracle.dbtools.raptor.dba.navigator.actions.redologgroups;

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
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class CreateEditMemberAction extends ActionDialog {
   private static final String FILE_NAME = "FileName";
   private static final String DIRECTORY = "FileDirectory";
   
   /**
    * Written by createControls and read only by the add branch of getScript.
    */
   private String _groupNo;
   
   protected String getTitle() {
      String title;
      if (getOperation() == Operation.EDIT) {
         title = DbaNavigatorResources.getString("EDIT_MEMBER_TITLE");
      } else {
         title = DbaNavigatorResources.getString("CREATE_MEMBER_TITLE");
      }
      return title;
   }

   private static enum Operation {
      CREATE_NEW,
      CREATE_LIKE,
      EDIT
   }

   private Operation getOperation() {
      // valueOf needs args to be exactly CREATE_NEW, CREATE_LIKE or EDIT. Any other text throws
      // IllegalArgumentException.
      return Operation.valueOf(getArgs());
   }
   
   protected List<ActionControl> createControls(Connection connection) {
	  if (DbaUtil.isPDB(connection)) {
	    MessageDialog.error(Ide.getMainWindow(), DbaNavigatorResources.getString("NOT_SUPPORTED_FOR_PDB"), DbaNavigatorResources.getString("ERROR_TITLE"), null);  
	    throw new RuntimeException("not supported for pluggable database");
	  }
      Operation op = getOperation();
      String name = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT");
      // The trailing slash makes the placeholder directory end in a separator, because getScript
      // concatenates the directory and name directly.
      String directory = DbaNavigatorResources.getString("ENTER_VALUE_PROMPT") + "/";
      if (op == Operation.CREATE_NEW) {
         // In this mode the selected node is a group whose first name character is dropped, in the
         // same way as the other group dialogs.
         _groupNo = getObjectName().substring(1);
      } else if (Connections.getInstance().lock(connection)) {
         ResultSet rs = null;
         try {
            Map<String, String> bindParams = new HashMap();
            bindParams.put("MEMBER", getObjectName());
            DBUtil util = DBUtil.getInstance(connection);
            util.setRaiseError(true);
            rs = util.executeOracleQuery(getQuery(connection, "getMemberGroup"), bindParams);
            if (rs != null) {
               // If several rows match, the last row's GROUP# is kept.
               while(rs.next()) {
                  _groupNo = rs.getString("GROUP#");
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
      
      if (op != Operation.CREATE_NEW) {
         String aFileName = getObjectName();
         // A forward slash is preferred, and a backslash is used only when there is none. For
         // example, /u01/redo/log1a.log gives lastSplit 9 and directoryEnd 10, so the directory is
         // /u01/redo/ and the name is log1a.log. A path with neither separator gives an empty
         // directory.
         int lastSplit = aFileName.lastIndexOf('/');
         if (lastSplit < 0) {
            lastSplit = aFileName.lastIndexOf('\\');
         }
         int directoryEnd = (lastSplit < 0 ? 0 : lastSplit + 1);
         directory = aFileName.substring(0, directoryEnd);
         // CREATE_LIKE keeps only the directory and leaves the name prompt for a new file name.
         if (op == Operation.EDIT) {
            name = aFileName.substring(directoryEnd);
         }
      }
      
      TextBoxActionControl nameControl = new TextBoxActionControl(FILE_NAME, DbaNavigatorResources.getString("FILE_NAME_LABEL"), name);
      TextBoxActionControl locationControl = new TextBoxActionControl(DIRECTORY, DbaNavigatorResources.getString("DIRECTORY_LABEL"), directory);
      ArrayList<ActionControl> actionControls = new ArrayList<ActionControl>();
      actionControls.add(nameControl);
      actionControls.add(locationControl);
      return actionControls;
   }

   @Override
   protected String getScript(Values values) {
      StringBuffer script = new StringBuffer();
      // CREATE_NEW and CREATE_LIKE both add a member, so only EDIT produces a rename.
      if (getOperation() != Operation.EDIT) {
         script.append("ALTER DATABASE\n");
         script.append("ADD LOGFILE MEMBER '");
         script.append(values.get(DIRECTORY));
         script.append(values.get(FILE_NAME));
         script.append("'\nTO GROUP ");
         script.append(_groupNo);
      } else {
         script.append("ALTER DATABASE RENAME ");
         script.append("\nFILE '");
         // The rename source is the full original path of the selected member, not the edited
         // fields.
         script.append(getObjectName());
         script.append("'\nTO '");
         script.append(values.get(DIRECTORY));
         script.append(values.get(FILE_NAME));
         script.append("'");
      }
      return script.toString();
   }
}
