/*
 * Supplies the DBA navigator window and its default view id, both taken from the
 * DbaNavigatorManager singleton.
 */
package oracle.dbtools.raptor.dba.navigator;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

public class DbaDockableFactory extends AbstractDockableFactory
{
    public DbaDockableFactory()
    {
    }

    protected DockableView getDockableImpl()
    {
        return DbaNavigatorManager.getInstance().getNavigatorWindow();
    }

    protected ViewId getDefaultViewId()
    {
        return DbaNavigatorManager.getInstance().getViewId();
    }
}
