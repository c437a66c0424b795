/*
 * Builds the dialog that creates or edits a temporary tablespace group and the script it runs. The
 * dialog argument selects CREATE or EDIT. createControls queries the database to fill a name box,
 * a default checkbox and a shuttle of tablespaces that have temp files. getScript turns the
 * shuttle's added and removed entries, and the checkbox, into ALTER statements. Every query locks
 * the object's connection through Connections and unlocks it in a finally block; when the lock is
 * refused, a query yields an empty list or false.
 */
package oracle.dbtools.raptor.dba.navigator.actions.temptablespacegroups;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.controls.BooleanCheckBoxActionControl;
import oracle.dbtools.raptor.ui.controls.LabelActionControl;
import oracle.dbtools.raptor.ui.controls.StringShuttleControl;
import oracle.dbtools.raptor.ui.controls.TextBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class CreateTempTablespaceAction extends ActionDialog {

	private enum Operation {
		CREATE, EDIT
	}

	/**
	 * Reads the database's default temporary tablespace name, which isDefault compares with the
	 * object name.
	 */
	String def_sql = "select property_value from database_properties where property_name = 'DEFAULT_TEMP_TABLESPACE'";
	String all_sql = "select distinct(tablespace_name) from dba_temp_files order by 1";
	/**
	 * src_sql and sel_sql split the temp tablespaces into those outside and those inside the group
	 * bound to :OBJECT_NAME; in EDIT mode they become the shuttle's source and selected sides.
	 */
	String src_sql = "select distinct(tablespace_name) ts_name from dba_temp_files where tablespace_name not in (select tablespace_name from DBA_TABLESPACE_GROUPS where group_name = :OBJECT_NAME)";
	String sel_sql = "select distinct(tablespace_name) ts_name from dba_temp_files where tablespace_name in (select tablespace_name from DBA_TABLESPACE_GROUPS where group_name = :OBJECT_NAME) ";

	/**
	 * The dialog argument must spell CREATE or EDIT exactly, because valueOf throws
	 * IllegalArgumentException on any other text.
	 */
	private Operation getOperation() {
		return Operation.valueOf(getArgs());
	}

	/**
	 * Runs a fresh query on every call, once while controls are built and again when the script is
	 * generated.
	 */
	private boolean isDefault() {
		Connection conn = getDBObject().getConnection();
		boolean result = false;
		if (Connections.getInstance().lock(conn)) {
			try {
				// The match is an exact string comparison, so a default of TEMPGRP matches only an
				// object named TEMPGRP.
				if (DBUtil.getInstance(conn).executeReturnOneCol(def_sql).equals(getObjectName())) {
					result = true;
				} else {
					result = false;
				}
			} finally {
				// Unlocking in finally releases the connection even when the query throws.
				Connections.getInstance().unlock(conn);
			}
		}
		return result;
	}

	private ArrayList<String> getList(String sql) {
		final Connection conn = getDBObject().getConnection();
		ArrayList<String> result = new ArrayList<String>();
		ResultSet rs = null;
		HashMap binds = new HashMap();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil db = DBUtil.getInstance(conn);
				// Both src_sql and sel_sql use the :OBJECT_NAME placeholder, so the bind is always
				// supplied.
				binds.put("OBJECT_NAME", getDBObject().getObjectName());
				rs = db.executeOracleQuery(sql, binds);
				if (rs != null) {
					while (rs.next()) {
						result.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				// On a SQL error, the warning is logged and the rows read so far are still
				// returned.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		return result;
	}

	/**
	 * Same loop as getList but with no binds; CREATE mode uses it to offer every tablespace with
	 * temp files, with none preselected.
	 */
	private ArrayList<String> getAllSource() {
		final Connection conn = getDBObject().getConnection();
		ArrayList<String> result = new ArrayList<String>();
		ResultSet rs = null;
		HashMap binds = new HashMap();
		if (Connections.getInstance().lock(conn)) {
			try {
				DBUtil db = DBUtil.getInstance(conn);
				rs = db.executeOracleQuery(all_sql, binds);
				if (rs != null) {
					while (rs.next()) {
						result.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		return result;
	}

	@Override
	protected String getScript(Values values) {
		// Taken before the script runs, so it reflects the state before any change; the ALTER
		// DATABASE line is only added when the group is not already the default.
		boolean def = isDefault();

		StringBuilder sb = new StringBuilder();
		String name = values.get("name"); //$NON-NLS-1$
		String flag = values.get("default"); //$NON-NLS-1$
		List addedList = values.getList("shuttle", "added");//$NON-NLS-1$ //$NON-NLS-2$
		List removedList = values.getList("shuttle", "removed");//$NON-NLS-1$ //$NON-NLS-2$
		Iterator it = addedList.iterator();
		while (it.hasNext()) {
			// With added [TEMP1, TEMP2] and name G1, this yields two lines such as "ALTER
			// TABLESPACE TEMP1 TABLESPACE GROUP G1;".
			sb.append("ALTER TABLESPACE " + (String) it.next() + " TABLESPACE GROUP " + name + ";\n");
		}
		it = removedList.iterator();
		while (it.hasNext()) {
			// An empty quoted group name takes the tablespace out of whatever group it is in.
			sb.append("ALTER TABLESPACE " + (String) it.next() + " TABLESPACE GROUP ''; \n");
		}
		// Unchecking the box for a group that is already the default adds no statement, so the
		// default is never switched off here.
		if (!def && flag.equals("true")) {
			sb.append("ALTER DATABASE DEFAULT TEMPORARY TABLESPACE " + name + ";\n");
		}
		return sb.toString();
	}

	@Override
	protected List<ActionControl> createControls(Connection conn) {
		ArrayList<String> source = new ArrayList<String>();
		ArrayList<String> selected = new ArrayList<String>();
		String oname = getObjectName();
		Operation op = getOperation();

		// In CREATE mode the selected side stays empty; in EDIT mode tablespaces are split by
		// their current membership.
		if (op == Operation.CREATE) {
			source = getAllSource();
		} else if (op == Operation.EDIT) {
			source = getList(src_sql);
			selected = getList(sel_sql);
		}
		ActionControl name = new TextBoxActionControl("name", DbaNavigatorResources.getString("NAME_LABEL"), oname); //$NON-NLS-1$ //$NON-NLS-2$
		ActionControl def = new BooleanCheckBoxActionControl("default", DbaNavigatorResources.getString("DEF_LABEL"), isDefault()); //$NON-NLS-1$ //$NON-NLS-2$
		LabelActionControl table_label = new LabelActionControl("table_label", DbaNavigatorResources.getString("SHUTTLE_LABEL")); //$NON-NLS-1$ //$NON-NLS-2$
		ActionControl shuttle = new StringShuttleControl("shuttle", null, source, selected);

		// In EDIT mode the name is fixed, and the default box is locked when the group is already
		// the default, since getScript has no statement to undo it.
		if (op == Operation.EDIT) {
			name.setEditable(false);
			def.setEditable(!isDefault());
		}

		ArrayList<ActionControl> controls = new ArrayList<ActionControl>();
		controls.add(name);
		controls.add(def);
		controls.add(table_label);
		controls.add(shuttle);
		return controls;
	}

	@Override
	protected String getTitle() {
		Operation op = getOperation();
		String title = new String();
		if (op == Operation.CREATE) {
			title = DbaNavigatorResources.getString("CREATE_TEMP_TITLE"); //$NON-NLS-1$
		} else if (op == Operation.EDIT) {
			title = DbaNavigatorResources.getString("EDIT_TEMP_TITLE"); //$NON-NLS-1$
		}
		return title;
	}
}
