/*
 * Builds an RMAN VALIDATE command for one datafile copy, named directly by the selected object's
 * name rather than by a looked-up key. The inherited controls get an RMAN processor control
 * appended, and an RMANScriptProcessor runs the script. No dialog values are read.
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

public class ValidateImageCopyAction extends ObjectOperationDialog {
	
	@Override
	protected ScriptProcessor createScriptProcessor() {
		return new RMANScriptProcessor();
	}

	@Override
	protected String getTitle() {
		return DbaNavigatorResources.getString("VALIDATE_TITLE");
	}

	@Override
	protected String getObjectLabel() {
		return DbaNavigatorResources.getString("IMAGE_COPY_LABEL");
	}
	
	/**
	 * Returns the inherited name unchanged, unlike the backup-set actions, which drop its first
	 * character.
	 */
	@Override
	protected String getObjectName() {
		return super.getObjectName();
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
		// The name is wrapped in single quotes: a name "x" gives "VALIDATE DATAFILECOPY 'x';".
		script.append("VALIDATE DATAFILECOPY '");
		script.append(getObjectName());
		script.append("';");
		return script.toString();
	}
}
