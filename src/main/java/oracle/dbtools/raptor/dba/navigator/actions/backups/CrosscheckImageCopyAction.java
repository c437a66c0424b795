/*
 * Builds an RMAN crosscheck command for one datafile copy. createControls looks up a key for the
 * selected object's name while the connection is locked and stores it in pKey. It then adds the
 * inherited controls, a separator and an RMAN processor control. getScript puts that key into the
 * command, so createControls has to run first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backups;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SeperatorActionControl;
import oracle.dbtools.raptor.utils.Connections;

public class CrosscheckImageCopyAction extends ObjectOperationDialog {
	
	/**
	 * Filled by createControls and read by getScript; it stays null until a lookup returns a row.
	 */
	private String pKey = null;
	
	@Override
	protected List<ActionControl> createControls(Connection conn) {
		String fname = getObjectName();
		// The lookup runs only when the lock is taken; otherwise it is skipped and pKey keeps its
		// current value.
		if(Connections.getInstance().lock(conn)) {
			ResultSet rs = null;
			try {
				HashMap bindMap = new HashMap();
				bindMap.put("FNAME", fname);
				DBUtil util = DBUtil.getInstance(conn);
				util.setRaiseError(true);
				rs = util.executeOracleQuery(getQuery(conn, "getPKey"), bindMap);
				if (rs != null) {
					// Each row overwrites pKey, so with several rows the last PKEY wins.
					while(rs.next()) {
						pKey = rs.getString("PKEY");
					}
				}
			} catch (SQLException e) {
				// The log message is the exception's top stack frame.
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} finally {
				// Closing and unlocking sit in finally, so the connection is released even when
				// the query throws.
				DBUtil.closeResultSet(rs);
				Connections.getInstance().unlock(conn);
			}
		}
		
		List<ActionControl> ourcontrols = super.createControls(conn);
		ourcontrols.add(new SeperatorActionControl());
		ourcontrols.add(new RMANScriptProcessorActionControl(conn, "sqldev.rman"));
		return ourcontrols;
	}
	
	@Override
	protected ScriptProcessor createScriptProcessor() {
		return new RMANScriptProcessor();
	}

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("CROSSCHECK_TITLE");
	}

	@Override
	protected String getObjectLabel() {
		return DbaNavigatorResources.getString("IMAGE_COPY_LABEL");
	}
	
	@Override
	protected String getObjectName() {
		return super.getObjectName();
	}

	@Override
	protected String getScript(ActionDialog.Values values) {
		StringBuffer script = new StringBuffer();
		// The key goes in unquoted: pKey "7" gives "CROSSCHECK DATAFILECOPY 7;".
		script.append("CROSSCHECK DATAFILECOPY ");
		script.append(pKey);
		script.append(";");
		return script.toString();
	}
}
