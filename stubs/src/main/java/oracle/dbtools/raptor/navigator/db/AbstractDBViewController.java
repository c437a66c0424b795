/* Stand-in for the host's database view controller: the ids of the filter commands. */
package oracle.dbtools.raptor.navigator.db;

import oracle.ide.Ide;

public abstract class AbstractDBViewController {
    public static final int FILTER_CMD_ID = Ide.findOrCreateCmdID("DBNavigator.FILTER");
    public static final int CLEAR_FILTER_CMD_ID = Ide.findOrCreateCmdID("DBNavigator.CLEAR_FILTER");
}
