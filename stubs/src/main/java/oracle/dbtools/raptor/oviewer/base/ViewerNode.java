/* Stand-in for the host's node of an object viewer: the database object it shows; pinned, its editor is kept open. */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

public abstract class ViewerNode extends Node {
    private boolean m_pinned;

    public abstract DBObject getDBObject();

    public void setPinned(boolean pinned) {
        m_pinned = pinned;
    }

    public boolean isPinned() {
        return m_pinned;
    }
}
