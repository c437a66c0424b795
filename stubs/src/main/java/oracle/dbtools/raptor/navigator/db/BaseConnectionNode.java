/* Stand-in for the host's base of connection nodes: a node for one named connection. */
package oracle.dbtools.raptor.navigator.db;

import oracle.ide.model.Node;

public abstract class BaseConnectionNode extends Node {
    public abstract String getQualifiedConnectionName();

    @Override
    public boolean mayHaveChildren() {
        return true;
    }
}
