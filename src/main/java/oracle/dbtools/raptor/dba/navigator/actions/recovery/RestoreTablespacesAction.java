/*
 * Builds a dialog that restores user-chosen tablespaces with an RMAN script. createControls reads
 * tablespace and datafile rows while holding a lock on the connection, groups the datafiles by
 * tablespace, stores the groups in targetTablespacesData, and offers the names in a selection
 * control. getScript later keeps only the stored groups whose names were selected and passes them
 * to RecoveryScriptGenerator. createControls must therefore run on the same instance before
 * getScript.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SelectionActionControl;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class RestoreTablespacesAction extends ActionDialog {
	public static final String TABLESPACES = "TABLESPACES";
	/**
	 * Filled by createControls in query order. It stays empty if the lock is not obtained or the
	 * query fails, and getScript then sends an empty target list.
	 */
	private List<RecoveryScriptGenerator.TargetTablespaceData> targetTablespacesData;
	
	@Override
	protected ScriptProcessor createScriptProcessor() {
		return new RMANScriptProcessor();
	}

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("RESTORE_TABLESPACES_TITLE");
	}

	@Override
	protected List<ActionControl> createControls(Connection connection) {
		targetTablespacesData = new ArrayList<RecoveryScriptGenerator.TargetTablespaceData>();
		ArrayList<String> tablespaces = new ArrayList<String>();
		// The query runs only if the lock is granted; otherwise the selection control is built
		// with no names.
		if (Connections.getInstance().lock(connection)) {
			ResultSet rs = null;
			try {
				Map<String, String> bindParams = new HashMap();
				DBUtil util = DBUtil.getInstance(connection);
				util.setRaiseError(true);
				rs = util.executeOracleQuery(getQuery(connection, "getTablespacesInfo"), bindParams);
				if (rs != null) {
					HashMap<String, ArrayList<String>> tablespacesMap = new HashMap<String, ArrayList<String>>();
					while(rs.next()) {
						String tablespace = rs.getString("NAME");
						String datafile = rs.getString("DATAFILE");
						// A null lookup marks the first row of a new tablespace, so the names list
						// follows first appearance rather than HashMap order. For example, rows
						// (USERS,a.dbf), (SYSTEM,b.dbf), (USERS,c.dbf) give names [USERS, SYSTEM]
						// and USERS -> [a.dbf, c.dbf].
						ArrayList<String> datafiles = tablespacesMap.get(tablespace);
						if (datafiles == null) {
							tablespaces.add(tablespace);
							datafiles = new ArrayList<String>();
							tablespacesMap.put(tablespace, datafiles);
						}
						datafiles.add(datafile);
					}
					for (String tablespace : tablespaces) {
						targetTablespacesData.add(new RecoveryScriptGenerator.TargetTablespaceData(tablespace, tablespacesMap.get(tablespace)));
					}
				}
			} catch (SQLException ex) {
				// The failure is logged and not rethrown, so the dialog still opens with the
				// controls below.
				Logger.getLogger(this.getClass().getName()).
				  log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			} finally {
				DBUtil.closeResultSet(rs);
				// Runs in finally so the lock is released even after a SQLException.
				Connections.getInstance().unlock(connection);
			}
		}
		
		// No names are preselected, and each distinct tablespace name is offered once.
		SelectionActionControl tablespacesControl = new SelectionActionControl(TABLESPACES, DbaNavigatorResources.getString("TABLESPACES_LABEL"),
	      new ArrayList<String>(), tablespaces);
		RestoreControlGroup controlGroup = new RestoreControlGroup(connection);
		
	  ArrayList<ActionControl> actionControls = new ArrayList<ActionControl>();
	  actionControls.add(tablespacesControl);
	  actionControls.add(controlGroup);
	  actionControls.add(new SeperatorActionControl());
	  actionControls.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman"));
	  
	  return actionControls;
	}

	@Override
	protected String getScript(Values values) {
		// The set is used only for membership tests. The loop runs over the stored list, so the
		// target keeps query order, not selection order.
		HashSet<String> tablespacesSet = new HashSet<String>(values.getList(TABLESPACES, "SELECTED_ITEMS"));
		List<RecoveryScriptGenerator.TargetTablespaceData> target = new ArrayList<RecoveryScriptGenerator.TargetTablespaceData>();
		for (RecoveryScriptGenerator.TargetTablespaceData item : targetTablespacesData) {
			if (tablespacesSet.contains(item.tablespace)) {
				target.add(item);
			}
		}
		// Only the tablespace slot is filled; the whole-database slot and the other slot are
		// passed as null.
		RecoveryScriptGenerator generator = new RecoveryScriptGenerator(this, values, null, null, target);
		return generator.generateScript();
	}
}
