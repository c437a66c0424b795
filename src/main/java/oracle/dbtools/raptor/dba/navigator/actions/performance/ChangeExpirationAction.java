/*
 * Reads an advisor task's current expiry in days, shows it in a spinner and builds a PL/SQL block
 * that stores a new value. createControls must run before getScript, because getScript compares
 * the spinner value with the expiresIn field that createControls loads. When the value is
 * unchanged, getScript returns an empty script.
 */
package oracle.dbtools.raptor.dba.navigator.actions.performance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class ChangeExpirationAction extends ObjectOperationDialog {
	private final static String EXPIRES_IN   = "ExpiresIn";

	/**
	 * Days-to-expire read in createControls; it stays 0 if the connection cannot be locked, the
	 * query fails or it returns no rows.
	 */
	private int                 expiresIn;

	protected String getTitle() {
		return DbaNavigatorResources.getString("CHANGE_EXPIRATION_TITLE");
	}

	protected String getObjectLabel() {
		return DbaNavigatorResources.getString("TASK_NAME_LABEL");
	}

	protected List<ActionControl> createControls(Connection conn) {
		// Reset first so a value left from an earlier call does not survive a failed lock or
		// query.
		expiresIn = 0;
		// The query runs only while the connection is locked, and the finally block releases both
		// the result set and the lock.
		if (Connections.getInstance().lock(conn)) {
			ResultSet rs = null;
			try {
				DBUtil util = DBUtil.getInstance(conn);
				util.setRaiseError(true);

				Map<String, String> args = new HashMap<String, String> ();
				args.put("NAME",getDBObjectName());

				rs = util.executeOracleQuery(Utils.getQuery(getClass(), conn, "getExpirationTime"), args);

				if (rs != null) {
					// If several rows come back, the first column of the last row wins.
					while (rs.next()) {
						expiresIn = rs.getInt(1);
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		// The spinner starts at the loaded value, with a range of 0 to Integer.MAX_VALUE in steps
		// of 1.
		SpinnerActionControl expiresInCtl = new SpinnerActionControl(EXPIRES_IN, DbaNavigatorResources.getString("EXPIRES_IN_LABEL"),expiresIn,0,Integer.MAX_VALUE,1);

		List<ActionControl> controls = super.createControls(conn);
		controls.add(expiresInCtl);
		return controls;
	}

	protected String getScript(ActionDialog.Values values) {
		StringBuffer buffer = new StringBuffer();
		int newExpiresIn = Integer.parseInt(values.get(EXPIRES_IN));
		// For example, a task loaded as 30 and left at 30 gives an empty script. Set to 45, it
		// gives SET_TASK_PARAMETER(name, 'DAYS_TO_EXPIRE', 45).
		if (newExpiresIn != expiresIn) {
			buffer.append("BEGIN\n");
			buffer.append("   DBMS_ADVISOR.SET_TASK_PARAMETER('");
			buffer.append(escapeLiteral(getDBObjectName()));
			buffer.append("', 'DAYS_TO_EXPIRE', ");
			buffer.append(newExpiresIn);
			buffer.append(");\n");
			buffer.append("END;\n");
		}
		return buffer.toString();
	}

	/**
	 * Doubles each single quote so the name can sit inside a quoted SQL literal, e.g. O'X becomes
	 * O''X; null stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
