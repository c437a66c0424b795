/* Stand-in for the host's node of an object viewer: the database object it shows. */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

public abstract class ViewerNode extends Node {
    public abstract DBObject getDBObject();

    /** Keeps the node's editor from showing other nodes; the stand-in opens an editor per node anyway. */
    public void setPinned(boolean pinned) {
    }
}
