/* Stand-in for the host's navigator menu controller: the show-navigator and toggle-toolbar commands. */
package oracle.dbtools.raptor.navigator.core;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public abstract class NavigatorMenuController implements Controller {
    private final int m_showCmdId;
    private final int m_toggleToolbarCmdId;

    protected NavigatorMenuController(int showCmdId, int toggleToolbarCmdId) {
        m_showCmdId = showCmdId;
        m_toggleToolbarCmdId = toggleToolbarCmdId;
    }

    protected abstract NavigatorManager getNavMgr();

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() == m_showCmdId) {
            getNavMgr().showNavigatorWindow();
            return true;
        }
        if (action.getCommandId() == m_toggleToolbarCmdId) {
            NavigatorWindow w = getNavMgr().getNavigatorWindow();
            w.setToolbarVisible(!w.isToolbarVisible());
            return true;
        }
        return false;
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        if (action.getCommandId() == m_showCmdId || action.getCommandId() == m_toggleToolbarCmdId) {
            action.setEnabled(true);
            return true;
        }
        return false;
    }
}
