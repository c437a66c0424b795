/*
 * Edits the RMAN compression algorithm for databases of major version 11 or later. The controls
 * come from EditCompressionAlgorithmSettingsTab, and getScript builds a single RMAN CONFIGURE
 * COMPRESSION ALGORITHM command from their values, which an RMAN script processor runs.
 */
package oracle.dbtools.raptor.dba.navigator.actions.backupsettings;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.dba.navigator.actions.backuptabs.EditCompressionAlgorithmSettingsTab;
import oracle.dbtools.raptor.dba.navigator.actions.scriptprocessors.RMANScriptProcessor;
import oracle.dbtools.raptor.dba.navigator.util.DbaUtil;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.ui.actions.ScriptProcessor;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class EditCompressionAlgorithmSettingsAction extends ActionDialog
{
  protected ScriptProcessor createScriptProcessor()
  {
    return new RMANScriptProcessor();
  }

  protected String getTitle()
  {
    return DbaNavigatorResources.getString("EDIT_COMPRESSION_ALGORITHM_SETTINGS_TITLE");
  }

  protected List<ActionControl> createControls(Connection connection)
  {
    // The version is checked before any control is built. For example, a major version of 10 shows
    // an error dialog and then throws, so createControls returns nothing for older databases.
    if(DbaUtil.getDatabaseMajorVersion(connection) < 11)
    {
      MessageDialog.error(Ide.getMainWindow(),
              DbaNavigatorResources.getString("ACTION_REQUIRES_11G"),
              DbaNavigatorResources.getString("ERROR_TITLE"),
              null);
      throw new RuntimeException("11g or later is required");
    }

    // Control building is delegated to the tab class, so the keys that getScript reads must match
    // the control names that tab uses.
    return new EditCompressionAlgorithmSettingsTab().createControls(connection);
  }

  /**
   * For example, "BASIC", "11.2.0" and "true" give "CONFIGURE COMPRESSION ALGORITHM 'BASIC' AS OF
   * RELEASE '11.2.0' OPTIMIZE FOR LOAD TRUE;". Any value other than "true" for the last setting
   * gives FALSE.
   */
  protected String getScript(Values values)
  {
    StringBuffer scriptBuffer = new StringBuffer();
    scriptBuffer.append("CONFIGURE COMPRESSION ALGORITHM '");
    scriptBuffer.append(values.get("COMPRESSION_ALGORITHM"));
    scriptBuffer.append("' AS OF RELEASE '");
    scriptBuffer.append(values.get("ALGORITHM_RELEASE"));
    scriptBuffer.append("' OPTIMIZE FOR LOAD ");
    scriptBuffer.append(Boolean.parseBoolean(values.get("OPTIMIZE_FOR_LOAD")) ?
                "TRUE" : "FALSE");
    scriptBuffer.append(";\n");
    return scriptBuffer.toString();
  }
}
