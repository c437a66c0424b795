/*
 * Builds an RMAN command that deletes one backup set without prompting. The set is named by the
 * selected object's name minus its first character. The inherited controls get an RMAN processor
 * control appended, and an RMANScriptProcessor executes the script; the dialog's values are not
 * read.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backups;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ObjectOperationDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;

public class DeleteBackupSetAction extends ObjectOperationDialog {
	
	@Override
	protected ScriptProcessor createScriptProcessor() {
		return new RMANScriptProcessor();
	}

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("BS_DELETE_TITLE");
	}

	@Override
	protected String getObjectLabel() {
		return DbaNavigatorResources.getString("BACKUP_SET_LABEL");
	}
	
	@Override
	protected String getObjectName() {
		// Drops the first character of the inherited name, so "a12" becomes "12"; an empty name
		// makes substring throw StringIndexOutOfBoundsException.
		String tag = super.getObjectName();
		return tag.substring(1);
	}
	
	@Override
	protected List<ActionControl> createControls(Connection conn) {
		List<ActionControl> ourcontrols = super.createControls(conn);
		ourcontrols.add(new RMANScriptProcessorActionControl(conn, "sqldev.rman"));
		return ourcontrols;
	}

	@Override
	protected String getScript(ActionDialog.Values values) {
		StringBuffer script = new StringBuffer();
		script.append("DELETE NOPROMPT BACKUPSET ");
		// This calls the trimmed getObjectName again, and the cut is applied only once to the
		// inherited name: "a12" yields "DELETE NOPROMPT BACKUPSET 12;".
		script.append(getObjectName());
		script.append(";");
		return script.toString();
	}
}
