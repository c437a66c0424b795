/* Stand-in for the host's navigator manager: owns one navigator window and shows it in the IDE's dock. */
package oracle.dbtools.raptor.navigator.core;

import oracle.ide.docking.DockStation;
import oracle.ide.layout.ViewId;

public abstract class NavigatorManager {
    private NavigatorWindow m_window;

    public synchronized NavigatorWindow getNavigatorWindow() {
        if (m_window == null) {
            m_window = createNavigatorWindow();
        }
        return m_window;
    }

    protected abstract NavigatorWindow createNavigatorWindow();

    public abstract ViewId getViewId();

    protected abstract String[] getNavigatorSiteIDs();

    public void showNavigatorWindow() {
        DockStation.getDockStation().dock(getNavigatorWindow());
    }
}
