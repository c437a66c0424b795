/* Stand-in for the host navigator's context: the window and the tree nodes selected in it. */
package oracle.dbtools.raptor.navigator.core;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.model.Element;

public class NavigatorContext extends Context {
    private final List<NavigatorTreeNode> m_nodes;

    public NavigatorContext(NavigatorWindow window, List<NavigatorTreeNode> nodes) {
        super(window, nodes.stream().map(NavigatorTreeNode::getElement).toArray(Element[]::new));
        m_nodes = new ArrayList<>(nodes);
    }

    public List<NavigatorTreeNode> getTreeNodes() {
        return m_nodes;
    }

    public static NavigatorTreeNode getSingleNavigatorTreeNodeFromContext(Context context) {
        return context instanceof NavigatorContext && ((NavigatorContext) context).m_nodes.size() == 1
            ? ((NavigatorContext) context).m_nodes.get(0) : null;
    }

    public static NavigatorTreeNode getFirstNavigatorTreeNodeFromContext(Context context) {
        return context instanceof NavigatorContext && !((NavigatorContext) context).m_nodes.isEmpty()
            ? ((NavigatorContext) context).m_nodes.get(0) : null;
    }
}
