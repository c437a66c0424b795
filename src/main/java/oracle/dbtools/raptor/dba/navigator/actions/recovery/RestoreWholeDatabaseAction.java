/*
 * Builds a dialog that restores the whole database with an RMAN script. createControls reads every
 * datafile name while holding a lock on the connection and wraps the names in a WholeDatabaseData
 * kept on this instance. getScript passes that object to RecoveryScriptGenerator with the other
 * two data slots null. The controls are the restore options group, a separator and the RMAN
 * processor control.
 */
package oracle.dbtools.raptor.dba.navigator.actions.recovery;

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
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class RestoreWholeDatabaseAction extends ActionDialog {
	/**
	 * Set only when the query returns a result set. It stays null if the lock is refused or a
	 * SQLException occurs before assignment, and getScript passes it on unchanged.
	 */
	private RecoveryScriptGenerator.WholeDatabaseData wholeDatabaseData;
	
	@Override
	protected ScriptProcessor createScriptProcessor() {
		// Unlike the tablespace restore dialog, this passes the dialog itself to the processor.
		return new RMANScriptProcessor(this);
	}
	
	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("RESTORE_WHOLE_DATABASE_TITLE");
	}
	
	@Override
	protected List<ActionControl> createControls(Connection connection) {
		if (Connections.getInstance().lock(connection)) {
			ResultSet rs = null;
			try {
				Map<String, String> bindParams = new HashMap();
				DBUtil util = DBUtil.getInstance(connection);
				util.setRaiseError(true);
				rs = util.executeOracleQuery(getQuery(connection, "getWholeDatabaseInfo"), bindParams);
				if (rs != null) {
					ArrayList<String> datafiles = new ArrayList<String>();
					while(rs.next()) {
						// Datafile names are kept in result-set order and are not deduplicated.
						datafiles.add(rs.getString("DATAFILE"));
					}
					wholeDatabaseData = new RecoveryScriptGenerator.WholeDatabaseData(datafiles);
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).
				  log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
			} finally {
				DBUtil.closeResultSet(rs);
				// Runs in finally so the lock is released even when the query throws.
				Connections.getInstance().unlock(connection);
			}
		}

		RestoreControlGroup controlGroup = new RestoreControlGroup(connection);
		
	  ArrayList<ActionControl> actionControls = new ArrayList<ActionControl>();
	  actionControls.add(controlGroup);
	  actionControls.add(new SeperatorActionControl());
	  // This dialog passes an extra false argument that the tablespace restore dialog does not
	  // pass.
	  actionControls.add(new RMANScriptProcessorActionControl(connection, "sqldev.rman", false));

	  return actionControls;
	}
	
	@Override
	protected String getScript(Values values) {
		RecoveryScriptGenerator generator = new RecoveryScriptGenerator(this, values, wholeDatabaseData, null, null);
		return generator.generateScript();
	}
}
