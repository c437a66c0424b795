/* Stand-in for the host's tree node of a connection: its subclass supplies the object factory and the loading task. */
package oracle.dbtools.raptor.navigator.db.impl;

import java.io.IOException;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.ide.model.Node;
import oracle.javatools.db.DBException;

public abstract class TypeContainerTreeNode extends FilterableTreeNode {
    protected abstract ObjectFactory getFactory() throws IOException, DBException;

    protected String getURLProtocol() {
        return ((Node) getElement()).getURL().getProtocol();
    }
}
