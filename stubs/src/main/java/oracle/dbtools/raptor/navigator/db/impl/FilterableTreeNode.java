/* Stand-in for the host's filterable tree node (the stand-in offers no filters, so none is ever set). */
package oracle.dbtools.raptor.navigator.db.impl;

import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

public class FilterableTreeNode extends NavigatorTreeNode {
    public boolean canHaveFilter() {
        return false;
    }

    public boolean isFiltered() {
        return false;
    }

    public boolean clearFilter() {
        return false;
    }
}
