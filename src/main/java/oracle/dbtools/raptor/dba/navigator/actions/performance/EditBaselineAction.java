/*
 * Dialog action that edits an AWR baseline: a moving-window baseline gets its window size changed,
 * and any other baseline gets renamed. The object name handed to the dialog holds the baseline
 * name and a database id separated by a slash. createControls loads the baseline type and window
 * size into fields before building controls. getScript uses those fields to choose which call to
 * emit, returning an empty string when nothing changed.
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
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class EditBaselineAction extends ActionDialog {
	private static final String BASELINE_NAME = "BaselineName";
	private static final String WINDOW_SIZE = "WindowSize";

	private boolean movingWindow;
	private int movingWindowSize;

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("EDIT_BASELINE_TITLE");
	}

	@Override
	protected String getObjectName() {
		// Splits the inherited object name on '/', e.g. "PEAK/1234" gives "PEAK". A name without a
		// slash is returned whole.
		return super.getObjectName().split("/")[0];
	}

	protected String getDbId() {
		// Second slash part, e.g. "PEAK/1234" gives "1234". A name without a slash throws
		// ArrayIndexOutOfBoundsException.
		return super.getObjectName().split("/")[1];
	}

	protected List<ActionControl> createControls(Connection conn) {
		loadMovingWindowInfo(conn);

		ActionControl baselineNameCtl = new TextBoxActionControl(BASELINE_NAME, DbaNavigatorResources.getString("BASELINE_NAME_LABEL"), getObjectName());
		ActionControl windowSizeCtl = null;

		// A moving-window baseline can only be resized, so its name box is read-only and only then
		// is the window size spinner added.
		if (movingWindow) {
			baselineNameCtl.setEditable(false);
			windowSizeCtl = new SpinnerActionControl(WINDOW_SIZE, DbaNavigatorResources.getString("WINDOW_SIZE_LABEL"), movingWindowSize, 0, Integer.MAX_VALUE, 1);
		}
		
		List<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(baselineNameCtl);
		if (windowSizeCtl != null) {
			controls.add(windowSizeCtl);
		}
		return controls;
	}

	@Override
	protected String getScript(Values values) {
		StringBuilder query = new StringBuilder();

		// This branch must match createControls, since WINDOW_SIZE has a control only when the
		// spinner was added for a moving window.
		if (movingWindow) {
			int newWindowSize = Integer.parseInt(values.get(WINDOW_SIZE));
			if (newWindowSize != movingWindowSize) {
				query.append("BEGIN\n");
				query.append("   DBMS_WORKLOAD_REPOSITORY.MODIFY_BASELINE_WINDOW_SIZE(WINDOW_SIZE => '").append(newWindowSize).append("');\n");
				query.append("END;\n");
			}
		} else {
			String newBaselineName = values.get(BASELINE_NAME);
			// Compared against the current name, so an unchanged name yields no script.
			if (!newBaselineName.equals(getObjectName())) {
				query.append("BEGIN\n");
				// names are placed in SQL string literals, so embedded quotes are doubled
				query.append("   DBMS_WORKLOAD_REPOSITORY.RENAME_BASELINE(OLD_BASELINE_NAME => '").append(getObjectName().replace("'", "''")).append("', NEW_BASELINE_NAME => '")
						.append(newBaselineName.replace("'", "''")).append("');\n");
				query.append("END;\n");
			}
		}
		return query.toString();
	}

	@SuppressWarnings("resource")
	private void loadMovingWindowInfo(Connection conn) {
		if (Connections.getInstance().lock(conn)) {
			ResultSet res = null;
			try {
				DBUtil util = DBUtil.getInstance(conn);
				util.setRaiseError(true);
				Map<String, String> bindVariables = new HashMap<String, String>();
				bindVariables.put("NAME", getObjectName());
				res = util.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getBaselineInfo"), bindVariables);
				if (res != null) {
					while (res.next()) {
						// Rows are selected by the NAME bind, and if several come back the last
						// decides. If the lock fails or no row returns, movingWindow stays false
						// and the dialog offers a rename.
						movingWindow = res.getString(1).equals("MOVING_WINDOW");
						movingWindowSize = res.getInt(2);
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(res);
				Connections.getInstance().unlock(conn);
			}
		}
	}
}
