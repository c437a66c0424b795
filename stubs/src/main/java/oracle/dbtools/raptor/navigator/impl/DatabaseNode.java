/* Stand-in for the host's node of a database object: a URL node with the navigator's instance data. */
package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Node;

public class DatabaseNode extends Node {
    private Object m_nodeInstance;

    public void setNodeInstance(Object instance) {
        m_nodeInstance = instance;
    }

    public Object getNodeInstance() {
        return m_nodeInstance;
    }
}
