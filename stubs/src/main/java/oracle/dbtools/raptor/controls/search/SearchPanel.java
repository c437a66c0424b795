/* Stand-in for the host's search criteria panel: the owner and name pattern of the objects to list, and a search action. */
package oracle.dbtools.raptor.controls.search;

import javax.swing.JPanel;

public abstract class SearchPanel extends JPanel {
    /** Lists the owners that can be searched; null when the panel cannot search the connection. */
    public abstract void setOwners(java.util.List<String> owners);

    /** The owner searched, or null for all. */
    public abstract String getOwner();

    /** The LIKE pattern of the names searched. */
    public abstract String getNamePattern();

    /** What the panel's search button runs. */
    public abstract void setSearchAction(Runnable action);
}
