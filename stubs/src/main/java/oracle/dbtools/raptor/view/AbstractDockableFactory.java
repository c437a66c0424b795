/* Stand-in for the host's dockable factory: gives the IDE the dockable view to restore in its layout. */
package oracle.dbtools.raptor.view;

import oracle.ide.docking.DockStation;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public abstract class AbstractDockableFactory {
    protected abstract DockableView getDockableImpl();

    protected abstract ViewId getDefaultViewId();

    public DockableView getDockable(ViewId id) {
        return getDefaultViewId().equals(id) ? getDockableImpl() : null;
    }

    /** Restores the factory's view into the dock, as the IDE's layout does at start. */
    public void install() {
        DockStation.getDockStation().dock(getDockable(getDefaultViewId()));
    }
}
