/* Stand-in for the host's tree node of a connection list: children are matched across reloads by their key. */
package oracle.dbtools.raptor.navigator.folders;

import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

public abstract class ConnectionFolderOwnerTreeNode extends NavigatorTreeNode {
}
