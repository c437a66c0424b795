/*
 * Stand-in for the host navigator's tree node: shows one element; its children come from a loading task that
 * the tree runs in the background. The manifest maps element classes to tree node classes.
 */
package oracle.dbtools.raptor.navigator.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

public class NavigatorTreeNode extends DefaultMutableTreeNode {
    private static final Map<Class<?>, Class<? extends NavigatorTreeNode>> s_nodeTypes = new LinkedHashMap<>();

    private Element m_element;
    boolean m_loaded;

    /** Maps an element class to the tree node class that shows it (read from a manifest). */
    public static synchronized void registerTreeNodeType(Class<?> elementClass, Class<? extends NavigatorTreeNode> nodeClass) {
        s_nodeTypes.put(elementClass, nodeClass);
    }

    public static synchronized NavigatorTreeNode createTreeNode(Element element) {
        Class<? extends NavigatorTreeNode> nodeClass = NavigatorTreeNode.class;
        for (Class<?> c = element.getClass(); c != null; c = c.getSuperclass()) {
            if (s_nodeTypes.containsKey(c)) {
                nodeClass = s_nodeTypes.get(c);
                break;
            }
        }
        try {
            NavigatorTreeNode node = nodeClass.getDeclaredConstructor().newInstance();
            node.setElement(element);
            return node;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Element getElement() {
        return m_element;
    }

    public void setElement(Element element) {
        m_element = element;
        setUserObject(element);
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    /** The key that identifies a child element across reloads. */
    protected Object getKey(Element e) {
        return e;
    }

    /** The task that lists the child elements: by default the open element's own children. */
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        final Element element = m_element;
        return new RaptorTask<Collection<Element>>(element.getShortLabel(), true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected Collection<Element> doWork() throws TaskException {
                try {
                    if (element instanceof Node) {
                        ((Node) element).open();
                    }
                } catch (Exception e) {
                    throw new TaskException(e);
                }
                List<Element> list = new ArrayList<>();
                for (Iterator<Element> it = element.getChildren(); it.hasNext();) {
                    list.add(it.next());
                }
                return list;
            }
        };
    }

    @Override
    public boolean isLeaf() {
        return m_element == null || !m_element.mayHaveChildren();
    }

    @Override
    public boolean getAllowsChildren() {
        return !isLeaf();
    }

    /** The nearest ancestor showing an element of the given type; with stopAtConnection the search ends at a connection. */
    public NavigatorTreeNode findAncestorTreeNode(Class<?> type, boolean stopAtConnection) {
        NavigatorTreeNode node = this;
        while (!(stopAtConnection && node.getElement() instanceof BaseConnectionNode)) {
            if (!(node.getParent() instanceof NavigatorTreeNode)) {
                return null;
            }
            node = (NavigatorTreeNode) node.getParent();
            if (type.isInstance(node.getElement())) {
                return node;
            }
        }
        return null;
    }

    public String getToolTipText() {
        return m_element == null ? null : m_element.getToolTipText();
    }

    @Override
    public String toString() {
        return m_element == null ? "" : m_element.getShortLabel();
    }
}
