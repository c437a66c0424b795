/*
 * Groups DBA connection nodes into folders, keyed by qualified connection name; any other element
 * gets a null key.
 */
package oracle.dbtools.raptor.dba.navigator;

import oracle.dbtools.raptor.navigator.folders.ConnectionFolderOwnerTreeNode;
import oracle.ide.model.Element;

public class DbaConnectionsTreeNode extends ConnectionFolderOwnerTreeNode {

    protected Object getKey (Element e) {
        return (e instanceof DbaConnection) ?
                ((DbaConnection)e).getQualifiedConnectionName() : null;
    };

}
