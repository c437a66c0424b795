/*
 * Dialog action that reads the current default ADDM advisor parameters, shows them in two
 * spinners, and turns any edits into a PL/SQL block. createControls must run before getScript. It
 * stores the loaded values in the two int fields, and getScript compares the entered values
 * against them to decide which parameter calls to emit. When nothing changed, getScript returns an
 * empty string.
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
import oracle.dbtools.raptor.utils.Connections;

public class EditADDMParametersAction extends ActionDialog {
	/**
	 * Keys that tie each spinner to its entry in the Values passed to getScript.
	 */
	private static final String EXPIRES_IN = "ExpiresIn";
	private static final String DBIO_EXPECTED = "DBIOExpected";

	/**
	 * Values loaded by createControls. They are the baseline for change detection in getScript and
	 * stay 0 when the lock is not obtained, the query fails or it returns no rows.
	 */
	private int expiresIn;
	private int dbioExpected;

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("EDIT_ADDM_PARAMETERS_TITLE");
	}

	@Override
	protected List<ActionControl> createControls(Connection conn) {
		expiresIn = 0;
		dbioExpected = 0;

		// The query runs only if the connection lock is obtained, otherwise both spinners start at
		// 0. The unlock in finally releases the lock even when the query throws.
		if (Connections.getInstance().lock(conn)) {
			ResultSet res = null;
			try {
				DBUtil util = DBUtil.getInstance(conn);
				util.setRaiseError(true);
				Map<String, String> bindVariables = new HashMap<String, String>();
				res = util.executeOracleQuery(Utils.getQuery(this.getClass(), conn, "getDefaultADDMParamValues"), bindVariables);
				if (res != null) {
					// If the query returns several rows, the last row's values win.
					while (res.next()) {
						expiresIn = res.getInt(1);
						dbioExpected = res.getInt(2);
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(res);
				Connections.getInstance().unlock(conn);
			}
		}
		ActionControl expiresInControl = new SpinnerActionControl(EXPIRES_IN, DbaNavigatorResources.getString("EXPIRES_IN_LABEL"), expiresIn, 0, Integer.MAX_VALUE, 1);
		ActionControl dbioExpectedControl = new SpinnerActionControl(DBIO_EXPECTED, DbaNavigatorResources.getString("DBIO_EXPECTED_LABEL"), dbioExpected, 0, Integer.MAX_VALUE, 1);
		
		List<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(expiresInControl);
		controls.add(dbioExpectedControl);
		return controls;
	}

	@Override
	protected String getScript(Values values) {
		StringBuffer query = new StringBuffer();
		
		int newExpiresIn = Integer.parseInt(values.get(EXPIRES_IN));
		int newDbioExpected = Integer.parseInt(values.get(DBIO_EXPECTED));

		// Only differing values produce a call. For example, loaded 30/10000 and entered 30/8000
		// emits just the DBIO_EXPECTED call inside BEGIN...END, while equal values yield an empty
		// script.
		if (newExpiresIn != expiresIn || newDbioExpected != dbioExpected) {
			query.append("BEGIN\n");
			if (newExpiresIn != expiresIn) {
				query.append("   DBMS_ADVISOR.SET_DEFAULT_TASK_PARAMETER( 'Default Advisor', 'DAYS_TO_EXPIRE', '").append(newExpiresIn).append("');\n");
			}
			if (newDbioExpected != dbioExpected) {
				query.append("   DBMS_ADVISOR.SET_DEFAULT_TASK_PARAMETER( 'ADDM', 'DBIO_EXPECTED', '").append(newDbioExpected).append("');\n");
			}
			query.append("END;\n");
		}
		return query.toString();
	}
}
