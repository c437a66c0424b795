/*
 * Dialog action that either takes a new workload repository snapshot or runs an ADDM advisor task
 * between two chosen snapshots. The use-current box starts checked, leaving the task name and
 * snapshot combos disabled until a property change listener enables them. Both combos fill from
 * getSnapshotIds, which queries the snapshot ids under the connection lock. getScript reads the
 * check box and emits either a single-call block or a block that creates, configures and executes
 * the task.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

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
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.DelayedLoadingComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.DelayedLoadingComboBoxLoader;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class RunADDMAction extends ActionDialog {
	private static final String TASK_NAME = "TaskName";
	private static final String USE_CURRENT = "UseCurrent";
	private static final String START_SNAPSHOT = "StartSnapshot";
	private static final String END_SNAPSHOT = "EndSnapshot";
	
	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("RUN_ADDM_TITLE");
	}

	@Override
	protected List<ActionControl> createControls(final Connection conn) {
		// Starts checked, which is why the three dependent controls are disabled below.
		final ActionControl useCurrentCtl = new BooleanCheckBoxActionControl(USE_CURRENT, DbaNavigatorResources.getString("USE_CURRENT_LABEL"), true);
		final ActionControl taskNameCtl = new TextBoxActionControl(TASK_NAME, DbaNavigatorResources.getString("TASK_NAME_LABEL"), "");    		
		// Each combo gets its own loader, so getSnapshotIds runs separately for the start and end
		// lists, both using the captured conn.
		final ActionControl startSnapshotCtl = new DelayedLoadingComboBoxActionControl(START_SNAPSHOT, DbaNavigatorResources.getString("START_SNAPSHOT_LABEL"), "", new DelayedLoadingComboBoxLoader() {
			public List<Object> getComboContents() throws TaskException {
				return getSnapshotIds(conn);
			}
		}, true);
		final ActionControl endSnapshotCtl = new DelayedLoadingComboBoxActionControl(END_SNAPSHOT, DbaNavigatorResources.getString("END_SNAPSHOT_LABEL"), "", new DelayedLoadingComboBoxLoader() {
			public List<Object> getComboContents() throws TaskException {
				return getSnapshotIds(conn);
			}
		}, true);
	
		taskNameCtl.enableUI(false);
		startSnapshotCtl.enableUI(false);
		endSnapshotCtl.enableUI(false);
				
		// Enabled state is the inverse of the box, since a checked box means a new snapshot and
		// the task name and range are then unused.
		useCurrentCtl.addPropertyChangeListener(new PropertyChangeListener() {		
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				boolean enable = !Boolean.parseBoolean(useCurrentCtl.getValue().get());
				taskNameCtl.enableUI(enable);
				startSnapshotCtl.enableUI(enable);
				endSnapshotCtl.enableUI(enable);
			}
		});
		List<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(useCurrentCtl);
		controls.add(taskNameCtl);
		controls.add(startSnapshotCtl);
		controls.add(endSnapshotCtl);
		
		return controls;
	}

	@Override
	protected String getScript(Values values) {
		// When true, the task name and snapshot values are ignored.
		boolean createNewSnapshot = Boolean.parseBoolean(values.get(USE_CURRENT));
		String taskName = values.get(TASK_NAME);
		
		StringBuffer query = new StringBuffer();
		if (createNewSnapshot) {
			query.append("BEGIN\n");
			query.append("   DBMS_WORKLOAD_REPOSITORY.CREATE_SNAPSHOT();\n");
			query.append("END;\n");
		} else {
			query.append("DECLARE\n");
			// The combo values become NUMBER initialisers as written, e.g. 120 and 125 give
			// START_SNAP_ID NUMBER := 120; and END_SNAP_ID NUMBER := 125;.
			query.append("   START_SNAP_ID NUMBER := ").append(values.get(START_SNAPSHOT)).append(";\n");
			query.append("   END_SNAP_ID NUMBER := ").append(values.get(END_SNAPSHOT)).append(";\n");
			query.append("   TID NUMBER;\n");
			// A missing or empty name leaves TNAME null, and CREATE_TASK fills it through its IN
			// OUT task name parameter, which the later calls then use.
			if (taskName != null && !taskName.equals("")) {
				// the task name is placed in a SQL string literal, so embedded quotes are doubled
				query.append("   TNAME VARCHAR2(30) := '").append(taskName.replace("'", "''")).append("';\n");
			} else {
				query.append("   TNAME VARCHAR2(30);\n");			
			}
			query.append("BEGIN\n");
			// Order matters: the task must exist before its START_SNAPSHOT and END_SNAPSHOT
			// parameters are set, and both must be set before EXECUTE_TASK runs it.
			query.append("   DBMS_ADVISOR.CREATE_TASK('ADDM', TID, TNAME);\n");
			query.append("   DBMS_ADVISOR.SET_TASK_PARAMETER(TNAME, 'START_SNAPSHOT', START_SNAP_ID);\n");
			query.append("   DBMS_ADVISOR.SET_TASK_PARAMETER(TNAME, 'END_SNAPSHOT', END_SNAP_ID);\n");
			query.append("   DBMS_ADVISOR.EXECUTE_TASK(TNAME);\n");
			query.append("END;\n");
		}
		return query.toString();
	}

	/**
	 * Returns ids as strings in query order. If the lock is not obtained the list is empty, and if
	 * the query fails midway it holds the rows read so far.
	 */
	private List<Object> getSnapshotIds(final Connection conn) {
		List<Object> snapshots = new ArrayList<Object>();
		if (Connections.getInstance().lock(conn)) {
			ResultSet res = null;
			try {
				DBUtil util = DBUtil.getInstance(conn);
				util.setRaiseError(true);
				Map<String, String> bindVariables = new HashMap<String, String>();
				res = util.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getSnapshotIds"), bindVariables);
				if (res != null) {
					while (res.next()) {
						snapshots.add(res.getString(1));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(res);
				Connections.getInstance().unlock(conn);
			}
		}
		return snapshots;
	}
}
