/*
 * Stand-in for the host navigator's window: a dockable view with a toolbar and the navigator tree. Its
 * context menu holds the IDE's Refresh command and whatever the registered context-menu listeners add. A window
 * with a database tree updater shows the URLs of its protocol that IdentifierDefinitionLookup goes to.
 */
package oracle.dbtools.raptor.navigator.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.navigator.db.DBTreeUpdater;
import oracle.dbtools.raptor.navigator.db.NavigatorGoTo;
import oracle.dbtools.raptor.navigator.db.UIUpdater;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockableView;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

public abstract class NavigatorWindow extends DockableView {
    private final ViewId m_viewId;
    private NavigatorTree m_tree;
    private JPanel m_gui;
    private JToolBar m_toolbar;
    private Controller m_controller;
    private UIUpdater m_updater;

    protected NavigatorWindow(ViewId viewId) {
        m_viewId = viewId;
    }

    public ViewId getViewId() {
        return m_viewId;
    }

    protected abstract Controller createController();

    protected abstract Element getRootElement();

    public HelpInfo getHelpInfo() {
        return null;
    }

    protected UIUpdater getTreeUpdater() {
        return null;
    }

    /** The updater that keeps this window's tree in step with database changes. */
    public synchronized UIUpdater getUpdater() {
        getGUI();
        return m_updater;
    }

    public boolean canCollapse(NavigatorTreeNode node) {
        return true;
    }

    public void expandVisibleRoot(NavigatorTree tree) {
        tree.expand(tree.getRoot(), false);
    }

    @Override
    public synchronized Controller getController() {
        if (m_controller == null) {
            m_controller = createController();
        }
        return m_controller;
    }

    public synchronized NavigatorTree getTree() {
        getGUI();
        return m_tree;
    }

    @Override
    public synchronized Component getGUI() {
        if (m_gui == null) {
            m_gui = new JPanel(new BorderLayout());
            m_gui.setName(getTabName());
            m_tree = new NavigatorTree(this, getRootElement());
            m_updater = getTreeUpdater();
            if (m_updater instanceof DBTreeUpdater) {
                IdentifierDefinitionLookup.addHandler(new NavigatorGoTo(this, (DBTreeUpdater) m_updater));
            }
            m_toolbar = new JToolBar();
            m_toolbar.setFloatable(false);
            IdeAction refresh = IdeAction.find(Ide.REFRESH_CMD_ID);
            if (refresh != null) {
                JButton b = new JButton(refresh.getName());
                b.addActionListener(e -> refresh.performAction(getContext()));
                m_toolbar.add(b);
            }
            m_gui.add(m_toolbar, BorderLayout.NORTH);
            m_gui.add(new JScrollPane(m_tree.getJTree()), BorderLayout.CENTER);
            m_tree.getJTree().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    popup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    popup(e);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
                        handleDefaultAction(getContext());
                    }
                }
            });
            expandVisibleRoot(m_tree);
        }
        return m_gui;
    }

    public boolean isToolbarVisible() {
        getGUI();
        return m_toolbar.isVisible();
    }

    public void setToolbarVisible(boolean visible) {
        getGUI();
        m_toolbar.setVisible(visible);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = m_tree.getJTree().getPathForLocation(e.getX(), e.getY());
        if (path != null && !m_tree.getJTree().isPathSelected(path)) {
            m_tree.getJTree().setSelectionPath(path);
        }
        createContextMenu(getContext()).createPopupMenu().show(e.getComponent(), e.getX(), e.getY());
    }

    /** The context menu for the given context: the IDE's Refresh plus what the listeners add. */
    public ContextMenu createContextMenu(Context context) {
        ContextMenu menu = new ContextMenu(context);
        IdeAction refresh = IdeAction.find(Ide.REFRESH_CMD_ID);
        if (refresh != null && context.getSelection().length > 0) {
            menu.add(menu.createMenuItem(refresh), 100.0f);
        }
        for (ContextMenuListener l : ContextMenu.getContextMenuListeners()) {
            l.menuWillShow(menu);
        }
        return menu;
    }

    /** Double-click: the first listener that takes the default action wins. */
    public boolean handleDefaultAction(Context context) {
        for (ContextMenuListener l : ContextMenu.getContextMenuListeners()) {
            if (l.handleDefaultAction(context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Context getContext() {
        List<NavigatorTreeNode> nodes = m_tree == null ? new ArrayList<>() : m_tree.getSelectedTreeNodes();
        return new NavigatorContext(this, nodes);
    }
}
