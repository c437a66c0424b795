/*
 * Builds RMAN commands that set the disk backup type, the disk parallelism and the disk channel
 * format. The controls come from EditDiskDeviceSettingsTab, whose type constants getScript
 * compares against, and the result is run by an RMAN script processor.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditDiskDeviceSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;

public class EditDiskDeviceSettingsAction extends ActionDialog
{
  protected ScriptProcessor createScriptProcessor()
  {
    return new RMANScriptProcessor();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_DISK_DEVICE_SETTINGS_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    return new EditDiskDeviceSettingsTab().createControls(connection);
  }

  protected String getScript(Values values)
  {
    StringBuffer scriptBuffer = new StringBuffer();
    // Integer.parseInt throws NumberFormatException if the parallelism text is not a whole number,
    // so the control is expected to hold one.
    int parallelism = Integer.parseInt(values.get("DISK_PARALLELISM"));
    String backupType = values.get("DISK_BACKUP_TYPE");
    String backupLocation = values.get("DISK_BACKUP_LOCATION");
    scriptBuffer.append("CONFIGURE DEVICE TYPE DISK BACKUP TYPE TO ");
    // The type is matched against the tab's constants, and any value that matches neither of them
    // falls through to COPY.
    if(backupType.equals(EditDiskDeviceSettingsTab.BACKUP_SET_TYPE))
    {
      scriptBuffer.append("BACKUPSET");
    }
    else if(backupType.equals(EditDiskDeviceSettingsTab.COMPRESSED_BACKUP_SET_TYPE))
    {
      scriptBuffer.append("COMPRESSED BACKUPSET");
    }
    else
    {
      scriptBuffer.append("COPY");
    }
    // For example, the compressed type, parallelism 2 and location "/bk/%U" give "CONFIGURE DEVICE
    // TYPE DISK BACKUP TYPE TO COMPRESSED BACKUPSET PARALLELISM 2;" followed by "CONFIGURE CHANNEL
    // DEVICE TYPE DISK FORMAT '/bk/%U';".
    scriptBuffer.append(" PARALLELISM ");
    scriptBuffer.append(parallelism);
    scriptBuffer.append(";\n");
    scriptBuffer.append("CONFIGURE CHANNEL DEVICE TYPE DISK FORMAT '");
    scriptBuffer.append(backupLocation);
    scriptBuffer.append("';\n");
    return scriptBuffer.toString();
  }
}
