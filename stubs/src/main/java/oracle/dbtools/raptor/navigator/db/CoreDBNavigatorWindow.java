/* Stand-in for the host's database navigator window (a navigator window over connections). */
package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

public abstract class CoreDBNavigatorWindow extends NavigatorWindow {
    protected CoreDBNavigatorWindow(ViewId viewId) {
        super(viewId);
    }
}
