/*
 * Builds a DROP USER ... CASCADE script for the selected user. When the user's sharding state
 * differs from the session's shard DDL state, the script is wrapped in ALTER SESSION statements.
 * createControls reads both flags before the dialog shows, and getScript reads them later, so the
 * fields carry state between the two calls.
 */
package oracle.dbtools.raptor.dba.navigator.actions.users;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.dbtools.raptor.utils.Connections;

public class DropUserAction extends ObjectOperationDialog {

	/**
	 * Both flags stay false on databases before 12.2 or when the query fails, and in that case no
	 * ALTER SESSION lines are written.
	 */
	private boolean shardDDLEnabled = false;
	private boolean shardedUser = false;

	@Override
	protected List<ActionControl> createControls(Connection conn) {
		if (Connections.getInstance().lock(conn)) {
			ResultSet rs = null;
			try {
				// The sharding query runs only on major version 13 or later, or on 12 with a minor
				// version above 1.
				if (conn.getMetaData().getDatabaseMajorVersion() > 12 || (conn.getMetaData().getDatabaseMajorVersion() == 12
						&& conn.getMetaData().getDatabaseMinorVersion() > 1)) {
					HashMap map = new HashMap();
					map.put("NAME", getObjectName());
					DBUtil db = DBUtil.getInstance(conn);
					db.setRaiseError(true);
					rs = db.executeOracleQuery(getQuery(conn, "getShardedUser"), map);
					if (rs != null) {
						// If several rows come back, the last row decides both flags.
						while (rs.next()) {
							shardedUser = rs.getString("ALL_SHARD").equals("YES");
							shardDDLEnabled = rs.getString("SHARD_DDL_STATUS").equals("ENABLED");
						}
					}
				}
			} catch (SQLException e) {
				// sharding state unknown; keep the defaults
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		return super.createControls(conn);
	}

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("DROP_USER_TITLE");
	}

	@Override
	protected String getObjectLabel() {
		return DbaNavigatorResources.getString("USER_NAME_LABEL");
	}

	@Override
	protected String getScript(Values values) {
		StringBuffer sb = new StringBuffer();

		// Example: for a sharded user with shard DDL disabled, the script enables it before the
		// drop and disables it afterwards, which restores the session's previous state.
		if (shardedUser != shardDDLEnabled) {
			if (shardedUser)
				sb.append(
						"ALTER SESSION ENABLE SHARD DDL;\n");
			else
				sb.append(
						"ALTER SESSION DISABLE SHARD DDL;\n");
		}
		sb.append("DROP USER \"");
		sb.append(getObjectName());
		// The name is quoted, so it is used with its exact case.
		sb.append("\" CASCADE");

		// The closing semicolon is only written in the wrapped case; otherwise the script ends at
		// CASCADE.
		if (shardedUser != shardDDLEnabled) {
			if (shardedUser)
				sb.append(
						";\nALTER SESSION DISABLE SHARD DDL;\n");
			else
				sb.append(
						";\nALTER SESSION ENABLE SHARD DDL;\n");
		}

		return sb.toString();
	}
}
