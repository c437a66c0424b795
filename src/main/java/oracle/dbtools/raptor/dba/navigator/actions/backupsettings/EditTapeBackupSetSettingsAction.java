/*
 * Builds a dialog for how many copies RMAN makes of datafile and archive log backups on the
 * SBT_TAPE device. EditTapeBackupSetSettingsTab supplies the controls, and getScript reads two
 * integer values back by key and writes two CONFIGURE commands, which the RMAN processor runs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditTapeBackupSetSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;

public class EditTapeBackupSetSettingsAction extends ActionDialog {
    
    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new RMANScriptProcessor();
    }
    
    protected String getTitle() {
        return DbaNavigatorResources.getString("EDIT_TAPE_BACKUP_SET_SETTINGS_TITLE");
    }
    
    protected List<ActionControl> createControls(final Connection connection) {
        // The keys read in getScript must match the control names this tab creates.
        return new EditTapeBackupSetSettingsTab().createControls(connection);
    }
   
    /**
     * With 2 datafile copies and 1 archive log copy, the output ends in TO 2; and TO 1;
     * respectively. Text that is not an integer makes parseInt throw NumberFormatException.
     */
    protected String getScript(ActionDialog.Values values) {
        StringBuffer sb = new StringBuffer();
        int dataFileCopies = Integer.parseInt(values.get("DATAFILE_COPIES"));
        int archiveLogCopies = Integer.parseInt(values.get("ARCHIVELOG_COPIES"));
        
        sb.append("CONFIGURE DATAFILE BACKUP COPIES FOR DEVICE TYPE 'SBT_TAPE' TO ");
        sb.append(dataFileCopies);
        sb.append(";\n");
        
        sb.append("CONFIGURE ARCHIVELOG BACKUP COPIES FOR DEVICE TYPE 'SBT_TAPE' TO ");
        sb.append(archiveLogCopies);
        sb.append(";\n");
        
        return sb.toString();
    }
}
