/* Stand-in for the IDE's dockable view: a view shown as a tab of the main window's dock. */
package oracle.ide.docking;

import oracle.ide.view.View;

public abstract class DockableView extends View {
    public abstract String getTabName();

    public String getTitleName() {
        return getTabName();
    }
}
