/*
 * Produces a fixed RMAN script that deletes every expired backup and copy without prompting, and
 * hands it to an RMANScriptProcessor. The control list is built fresh with only the RMAN processor
 * control, so no inherited controls appear. The dialog's values are never read.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backups;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessorActionControl;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;

public class DeleteAllExpiredAction extends ActionDialog {
	
	@Override
	protected ScriptProcessor createScriptProcessor() {
		return new RMANScriptProcessor();
	}

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("DELETE_ALL_EXPIRED_TITLE");
	}
	
	@Override
	protected List<ActionControl> createControls(Connection conn) {
		List<ActionControl> ourcontrols = new ArrayList<ActionControl>();
		ourcontrols.add(new RMANScriptProcessorActionControl(conn, "sqldev.rman"));
		return ourcontrols;
	}

	@Override
	protected String getScript(ActionDialog.Values values) {
		StringBuffer script = new StringBuffer();
		// There are two commands, one per line: backups are deleted first, then copies after the
		// newline.
		script.append("DELETE NOPROMPT EXPIRED BACKUP;");
		script.append("\nDELETE NOPROMPT EXPIRED COPY;");
		return script.toString();
	}
}
