/*
 * Collects a baseline name and two snapshots and turns them into a PL/SQL call that creates a
 * workload repository baseline over that snapshot range. Both snapshot combo boxes fill lazily
 * through getSnapshotIds, which formats each row as "id @ time". getScript then cuts each choice
 * back to its id with snapshotId before quoting it. The connection given to createControls is
 * captured by the loaders and used again each time a combo fills.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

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
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.DelayedLoadingComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.DelayedLoadingComboBoxLoader;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class CreateBaselineAction extends ActionDialog {
   private final static String BASELINE_NAME   = "BaselineName";
   private final static String START_SNAPSHOT = "StartSnapshot";
   private final static String END_SNAPSHOT   = "EndSnapshot";

   protected String getTitle() {
      return DbaNavigatorResources.getString("CREATE_BASELINE_TITLE");
   }

   /**
    * conn is final so the anonymous loaders can capture it and query later, when a combo asks for
    * its contents.
    */
   protected List<ActionControl> createControls(final Connection conn) {
      TextBoxActionControl baselineNameCtl = new TextBoxActionControl(BASELINE_NAME, DbaNavigatorResources.getString("BASELINE_NAME_LABEL"), "");

      // Each combo has its own loader calling the same method, so each load runs its own query and
      // both lists hold the same entries.
      DelayedLoadingComboBoxActionControl startSnapshotCtl =
         new DelayedLoadingComboBoxActionControl(START_SNAPSHOT, DbaNavigatorResources.getString("START_SNAPSHOT_LABEL"), "", new DelayedLoadingComboBoxLoader() {
            public List<Object> getComboContents() throws TaskException {
               return getSnapshotIds(conn);
            }
         }, true);

      DelayedLoadingComboBoxActionControl endSnapshotCtl = new DelayedLoadingComboBoxActionControl(END_SNAPSHOT, DbaNavigatorResources.getString("END_SNAPSHOT_LABEL"), "", new DelayedLoadingComboBoxLoader() {
         public List<Object> getComboContents() throws TaskException {
            return getSnapshotIds(conn);
         }
      }, true);

      // The order of this list is the order of the controls in the dialog.
      ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
      controls.add(baselineNameCtl);
      controls.add(startSnapshotCtl);
      controls.add(endSnapshotCtl);

      return controls;
   }

   protected String getScript(ActionDialog.Values values) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("BEGIN\n");
      buffer.append("   DBMS_WORKLOAD_REPOSITORY.CREATE_BASELINE(START_SNAP_ID => '");
      // Each snapshot value passes through snapshotId and is then written as a quoted literal, so
      // "120 @ 10:00" is sent as '120'.
      buffer.append(escapeLiteral(snapshotId(values.get(START_SNAPSHOT))));
      buffer.append("', END_SNAP_ID => '");
      buffer.append(escapeLiteral(snapshotId(values.get(END_SNAPSHOT))));
      buffer.append("', BASELINE_NAME => '");
      buffer.append(escapeLiteral(values.get(BASELINE_NAME)));
      buffer.append("');\n");
      buffer.append("END;\n");
      return buffer.toString();
   }

   private static String escapeLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Returns the text before the first "@", trimmed, so "120 @ 10:00" gives "120". Null, empty
    * text or text without "@" gives an empty string.
    */
   private String snapshotId(String value) {
      String snapshotId = "";
      if (value != null && !value.equals("")) {
         int index = value.indexOf("@");
         if (index >= 0) {
            snapshotId = value.substring(0, index).trim();
         }
      }
      return snapshotId;
   }

   /**
    * Runs the getSnapshotTimes query under the connection lock and builds one entry per row from
    * columns 1 and 2, joined by " @ ", which is the form snapshotId parses. If the lock is
    * refused, the list comes back empty. If a SQLException is thrown, the list holds only the rows
    * read before it, and the error is only logged.
    */
   private List<Object> getSnapshotIds(Connection conn) {
      List<Object> snapshotIds = new ArrayList<Object>();
      if (Connections.getInstance().lock(conn)) {
         ResultSet rs = null;
         try {
            DBUtil util = DBUtil.getInstance(conn);
            util.setRaiseError(true);

            Map<String, String> args = new HashMap<String, String> ();
            rs = util.executeOracleQuery(Utils.getQuery(getClass(), conn, "getSnapshotTimes"), args);

            if (rs != null) {
               while (rs.next()) {
                  snapshotIds.add(rs.getString(1) + " @ " + rs.getString(2));
               }
            }
         } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
         } finally {
            // Closing and unlocking in finally frees the connection even when the query throws.
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
         }
      }
      return snapshotIds;
   }
}
