/*
 * Stand-in for the host navigator's tree: a JTree of NavigatorTreeNodes that loads a node's children in the
 * background when it is expanded, reloads them on refresh and follows the IDE's model update messages.
 */
package oracle.dbtools.raptor.navigator.model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;

public class NavigatorTree implements Observer {
    public static final String LOADING = "Loading...";

    private final NavigatorWindow m_window;
    private final NavigatorTreeNode m_root;
    private final DefaultTreeModel m_model;
    private final JTree m_jtree;

    public NavigatorTree(NavigatorWindow window, Element rootElement) {
        m_window = window;
        m_root = NavigatorTreeNode.createTreeNode(rootElement);
        m_model = new DefaultTreeModel(m_root);
        m_jtree = new JTree(m_model) {
            @Override
            public String getToolTipText(java.awt.event.MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                Object o = path == null ? null : path.getLastPathComponent();
                return o instanceof NavigatorTreeNode ? ((NavigatorTreeNode) o).getToolTipText() : null;
            }
        };
        m_jtree.setName("navigatorTree");
        ToolTipManager.sharedInstance().registerComponent(m_jtree);
        m_jtree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof NavigatorTreeNode && ((NavigatorTreeNode) value).getElement().getIcon() != null) {
                    setIcon(((NavigatorTreeNode) value).getElement().getIcon());
                }
                return this;
            }
        });
        m_jtree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                Object o = event.getPath().getLastPathComponent();
                if (o instanceof NavigatorTreeNode && !((NavigatorTreeNode) o).isLoaded()) {
                    load((NavigatorTreeNode) o);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                Object o = event.getPath().getLastPathComponent();
                if (o instanceof NavigatorTreeNode && !m_window.canCollapse((NavigatorTreeNode) o)) {
                    throw new ExpandVetoException(event);
                }
            }
        });
        UpdateMessage.addObserver(this);
    }

    public JTree getJTree() {
        return m_jtree;
    }

    public NavigatorTreeNode getRoot() {
        return m_root;
    }

    public NavigatorWindow getWindow() {
        return m_window;
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void expand(NavigatorTreeNode node, boolean expandAncestors) {
        onEdt(() -> {
            if (!node.isLoaded()) {
                load(node);
            }
            m_jtree.expandPath(new TreePath(node.getPath()));
        });
    }

    /** Reloads the children of the node (the node stays expanded if it was). */
    public void refresh(NavigatorTreeNode node) {
        onEdt(() -> {
            boolean expanded = m_jtree.isExpanded(new TreePath(node.getPath()));
            unload(node);
            if (expanded || node == m_root) {
                load(node);
                m_jtree.expandPath(new TreePath(node.getPath()));
            }
        });
    }

    private void unload(NavigatorTreeNode node) {
        m_jtree.collapsePath(new TreePath(node.getPath()));
        node.m_loaded = false;
        node.removeAllChildren();
        m_model.nodeStructureChanged(node);
    }

    /** Runs the node's loading task and shows what it lists. */
    void load(final NavigatorTreeNode node) {
        node.m_loaded = true;
        if (node.getChildCount() == 0) {
            node.add(new DefaultMutableTreeNode(LOADING, false));
            m_model.nodeStructureChanged(node);
        }
        final RaptorTask<Collection<Element>> task = node.getLoadingTask();
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                Collection<Element> elements = null;
                try {
                    elements = task.getResult();
                } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
                    // it has ended without failing
                }
                Collection<Element> loaded = elements == null ? Collections.<Element>emptyList() : elements;
                onEdt(() -> setChildren(node, loaded));
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                Throwable t = task.getException();
                while (t != null && t.getCause() != null && t.getMessage() == null) {
                    t = t.getCause();
                }
                String msg = t == null ? "failed" : String.valueOf(t.getMessage() != null ? t.getMessage() : t);
                onEdt(() -> {
                    node.removeAllChildren();
                    node.add(new DefaultMutableTreeNode("Error: " + msg, false));
                    node.m_loaded = false;
                    m_model.nodeStructureChanged(node);
                });
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                onEdt(() -> unload(node));
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    private void setChildren(NavigatorTreeNode node, Collection<Element> elements) {
        boolean expanded = m_jtree.isExpanded(new TreePath(node.getPath()));
        Map<Object, NavigatorTreeNode> old = new HashMap<>();
        for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
            Object c = e.nextElement();
            if (c instanceof NavigatorTreeNode) {
                old.put(node.getKey(((NavigatorTreeNode) c).getElement()), (NavigatorTreeNode) c);
            }
        }
        List<TreePath> expandedPaths = new ArrayList<>();
        Enumeration<TreePath> ex = m_jtree.getExpandedDescendants(new TreePath(node.getPath()));
        while (ex != null && ex.hasMoreElements()) {
            expandedPaths.add(ex.nextElement());
        }
        node.removeAllChildren();
        for (Element e : elements) {
            NavigatorTreeNode child = old.get(node.getKey(e));
            if (child == null) {
                child = NavigatorTreeNode.createTreeNode(e);
            }
            node.add(child);
        }
        m_model.nodeStructureChanged(node);
        if (expanded || node == m_root) {
            m_jtree.expandPath(new TreePath(node.getPath()));
        }
        for (TreePath p : expandedPaths) {
            if (((DefaultMutableTreeNode) p.getLastPathComponent()).getRoot() == m_root) {
                m_jtree.expandPath(p);
            }
        }
    }

    /** The loaded tree node under (or at) the given node that shows the element, or null. */
    public NavigatorTreeNode findTreeNode(Element element, NavigatorTreeNode from) {
        if (from == null) {
            return null;
        }
        if (element.equals(from.getElement())) {
            return from;
        }
        for (Enumeration<?> e = from.children(); e.hasMoreElements();) {
            Object c = e.nextElement();
            if (c instanceof NavigatorTreeNode) {
                NavigatorTreeNode found = findTreeNode(element, (NavigatorTreeNode) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public List<NavigatorTreeNode> getSelectedTreeNodes() {
        List<NavigatorTreeNode> list = new ArrayList<>();
        TreePath[] paths = m_jtree.getSelectionPaths();
        if (paths != null) {
            for (TreePath p : paths) {
                if (p.getLastPathComponent() instanceof NavigatorTreeNode) {
                    list.add((NavigatorTreeNode) p.getLastPathComponent());
                }
            }
        }
        return list;
    }

    @Override
    public void update(Object observed, UpdateMessage message) {
        if (!(observed instanceof Element)) {
            return;
        }
        onEdt(() -> {
            List<NavigatorTreeNode> nodes = new ArrayList<>();
            collect((Element) observed, m_root, nodes);
            for (NavigatorTreeNode n : nodes) {
                switch (message.getMessageID()) {
                case UpdateMessage.OBJECT_CLOSED:
                    unload(n);
                    break;
                case UpdateMessage.CHILDREN_CHANGED:
                    if (n.isLoaded()) {
                        load(n);
                    }
                    break;
                default:
                    m_model.nodeChanged(n);
                }
            }
        });
    }

    private void collect(Element element, NavigatorTreeNode from, List<NavigatorTreeNode> into) {
        if (element.equals(from.getElement())) {
            into.add(from);
        }
        for (Enumeration<?> e = from.children(); e.hasMoreElements();) {
            Object c = e.nextElement();
            if (c instanceof NavigatorTreeNode) {
                collect(element, (NavigatorTreeNode) c, into);
            }
        }
    }
}
