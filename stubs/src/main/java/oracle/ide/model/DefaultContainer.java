/* Stand-in for the IDE's container node: a node holding a list of child elements. */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultContainer extends Node {
    protected final List<Element> _children = new ArrayList<>();

    public boolean add(Element child, boolean notify) {
        synchronized (_children) {
            if (_children.contains(child)) {
                return false;
            }
            _children.add(child);
        }
        if (notify) {
            UpdateMessage.fireChildrenChanged(this);
        }
        return true;
    }

    public boolean remove(Element child, boolean notify) {
        boolean removed;
        synchronized (_children) {
            removed = _children.remove(child);
        }
        if (removed && notify) {
            UpdateMessage.fireChildrenChanged(this);
        }
        return removed;
    }

    @Override
    public boolean mayHaveChildren() {
        return true;
    }

    @Override
    public Iterator<Element> getChildren() {
        synchronized (_children) {
            return new ArrayList<>(_children).iterator();
        }
    }
}
