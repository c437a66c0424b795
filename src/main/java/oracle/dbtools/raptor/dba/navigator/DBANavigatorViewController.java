/*
 * Menu and command controller for the DBA navigator, wired to its show and toolbar-toggle commands
 * and to its navigator manager. It also handles the SQL Monitor open command. Any event the base
 * controller leaves unhandled with that command ID prompts the user for a connection. If the
 * connection passes the tuning check, the DBA viewer shows its SQL_MONITOR view for it. update
 * reports the SQL Monitor command as handled even when the base controller declines it.
 */
package oracle.dbtools.raptor.dba.navigator;

import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.dba.DbaNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.dbtools.raptor.service.dba.DBAViewer;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.SingletonProvider;

public class DBANavigatorViewController extends NavigatorMenuController 
{
    private static final String DBA_NAV_CMD = "DbaNavigator.SHOW_NAVIGATOR";
    /**
     * Command IDs are resolved once, when the class loads; findOrCreateCmdID returns the same ID
     * for the same command name.
     */
    private static final int DBA_NAV_CMD_ID = Ide.findOrCreateCmdID(DBA_NAV_CMD);
    private static final int TOGGLE_TOOLBAR_CMD_ID = Ide.findOrCreateCmdID("DbaNavigator.TOGGLE_TOOLBAR_CMD_ID");
    
    private static final int OPEN_SQL_MONITOR = Ide.findOrCreateCmdID("MetricsSqlMonitor.OPEN");
    
  public DBANavigatorViewController() {
    super(DBA_NAV_CMD_ID, TOGGLE_TOOLBAR_CMD_ID);
  }

  @Override
  protected NavigatorManager getNavMgr() {
    // The base controller works against the DBA navigator's manager rather than any other
    // navigator's.
    return DbaNavigatorManager.getInstance();
  }
  
  @Override
  public boolean handleEvent (IdeAction action, Context context)
  {
    boolean handled = super.handleEvent (action, context);
    if (!handled) {
        
        // The SQL Monitor command is handled only after the base controller has declined the
        // event.
        if(OPEN_SQL_MONITOR == action.getCommandId()){
            DBAViewer nav = SingletonProvider.find(DBAViewer.class);
            if (nav != null){
                String connectionName = ConnectionSelectorUI.getConnection(DbaNavigatorResources.getString("SQL_MONITOR_CONNECTION_CHOICE_TITLE"),
                                                                           DbaNavigatorResources.getString("SQL_MONITOR_CONNECTION_CHOICE_LABEL"),
                                                                           null,
                                                                           true,
                                                                           false);
                // A null connection name skips the display, as does a connection for which
                // requiresTuning returns false.
                if(connectionName != null && LicenseUtils.requiresTuning(connectionName)) {
                    nav.show(connectionName,
                             null,
                             "SQL_MONITOR");
                }
            }
            // The event is marked handled even when no viewer exists or nothing is shown, so it is
            // not passed on.
            handled = true;
        }
    }
    return handled;
  }
  
  @Override
  public boolean update (IdeAction action, Context context) 
  {
    boolean handled = super.update (action, context);
    // Returns false only when the base controller did not handle the action and it is not the SQL
    // Monitor command.
    if (!handled && OPEN_SQL_MONITOR != action.getCommandId()){
      return false;
    } 
    return true;
  }
  
}
