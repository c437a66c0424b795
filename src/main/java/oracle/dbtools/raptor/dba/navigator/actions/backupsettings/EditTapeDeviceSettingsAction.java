/*
 * Builds a dialog for the SBT_TAPE device's backup type, parallelism and channel parameters.
 * EditTapeDeviceSettingsTab supplies the controls. getScript reads three values by key and writes
 * two CONFIGURE commands, which the RMAN processor runs. The keys carry DISK_ names but feed the
 * tape commands.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditTapeDeviceSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;

public class EditTapeDeviceSettingsAction extends ActionDialog {
    
    @Override
    protected ScriptProcessor createScriptProcessor() {
        return new RMANScriptProcessor();
    }
    
    protected String getTitle() {
        return DbaNavigatorResources.getString("EDIT_TAPE_DEVICE_SETTINGS_TITLE");
    }
    
    protected List<ActionControl> createControls(final Connection connection) {
        return new EditTapeDeviceSettingsTab().createControls(connection);
    }
   
    /**
     * For parallelism 2 with the plain backup set type, the first line is CONFIGURE DEVICE TYPE
     * 'SBT_TAPE' BACKUP TYPE TO BACKUPSET PARALLELISM 2;.
     */
    protected String getScript(ActionDialog.Values values) {
        StringBuffer sb = new StringBuffer();
        int diskParallelism = Integer.parseInt(values.get("DISK_PARALLELISM"));
        String diskBackupType = values.get("DISK_BACKUP_TYPE");
        String diskBackupLocation = values.get("DISK_BACKUP_LOCATION");
        
        sb.append("CONFIGURE DEVICE TYPE 'SBT_TAPE' BACKUP TYPE TO ");
        // Only the tab's BACKUP_SET_TYPE value gives a plain backup set; every other value gives
        // COMPRESSED BACKUPSET.
        if (diskBackupType.equals(EditTapeDeviceSettingsTab.BACKUP_SET_TYPE)) {
            sb.append("BACKUPSET");
        } else {
            sb.append("COMPRESSED BACKUPSET");
        }
        sb.append(" PARALLELISM ");
        sb.append(diskParallelism);
        sb.append(";\n");
        
        // The location text is placed between the single quotes of PARMS exactly as entered.
        sb.append("CONFIGURE CHANNEL DEVICE TYPE 'SBT_TAPE' PARMS '");
        sb.append(diskBackupLocation);
        sb.append("';\n");
        
        return sb.toString();
    }
}
