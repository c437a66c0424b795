/*
 * Handles DBA navigator commands: refresh, clear filter, add, manage and remove connection. Both
 * handleEvent and update act only when the context view is a DbaNavWindow; otherwise they return
 * false and leave the command to other controllers. Add and remove go through the Databases
 * singleton by connection name, and manage opens a DbControlEditor on the selected connection.
 * Refresh reloads the nearest Element ancestor of the selected tree node, or the node itself when
 * it has none.
 */
package oracle.dbtools.raptor.dba.navigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.dba.navigator.editors.DbControlEditor;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.navigator.db.impl.FilterableTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.view.View;

class DbaNavController implements Controller {

    /**
     * Command names; the matching _ID fields hold the numeric ids the IDE assigns to them.
     */
    private final static String TOOLBAR_MENU = "DbaNavigator.TOOLBAR_MENU";
    private final static String REFRESH_CONNECTION = "DbaNavigator.REFRESH_CONNECTION";
    private final static String ADD_CONNECTION = "DbaNavigator.ADD_CONNECTION";
    private final static String MANAGE_CONNECTION = "DbaNavigator.MANAGE_CONNECTION";
    private final static String REMOVE_CONNECTION = "DbaNavigator.REMOVE_CONNECTION";

    /**
     * Resolved at class load; the context menu listener looks up actions by these ids.
     */
    public final static int ADD_CONNECTION_ID =
        Ide.findOrCreateCmdID(ADD_CONNECTION);
    public final static int REFRESH_CONNECTION_ID =
        Ide.findOrCreateCmdID(REFRESH_CONNECTION);
    public final static int MANAGE_CONNECTION_ID =
        Ide.findOrCreateCmdID(MANAGE_CONNECTION);
    public final static int REMOVE_CONNECTION_ID =
        Ide.findOrCreateCmdID(REMOVE_CONNECTION);
    public final static int COLLAPSEALL_CONNECTIONS_ID = Ide.findOrCreateCmdID("DbaNavigator.COLLAPSEALL_CONNECTIONS");

    public final static int TOOLBAR_MENU_ID = Ide.findOrCreateCmdID(TOOLBAR_MENU);



    public boolean handleEvent(IdeAction action, Context context) {

        boolean handled = false;
        if (context.getView() instanceof DbaNavWindow) {
            int cmd = action.getCommandId();
            // The navigator's own refresh and the IDE-wide refresh both reload one level above the
            // selection.
            if (cmd == REFRESH_CONNECTION_ID|| cmd == Ide.REFRESH_CMD_ID) {
                handled = true;
                // sub folder or connection
                // will just refresh that level
                refreshParent(context);
            }
            else if (cmd == AbstractDBViewController.CLEAR_FILTER_CMD_ID)  {
                // The command counts as handled even when nothing was filtered. When a filter was
                // actually cleared, the overlay is updated and the IDE refresh action is
                // dispatched back through this method, which reloads the parent level.
                boolean filterCleared = false;
                NavigatorTreeNode node = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
                if (node instanceof FilterableTreeNode) {
                    filterCleared = ((FilterableTreeNode)node).clearFilter();
                }
                if (filterCleared) {
                    DatabaseOverlayClient.updateOverlay(node.getElement());
                    IdeAction refreshAction = IdeAction.find(Ide.REFRESH_CMD_ID);
                    if (refreshAction != null) {
                        handleEvent(refreshAction, context);
                    }
                }
                handled = true;
            }
            else if (cmd == ADD_CONNECTION_ID) {
                // The name chosen in the selector dialog is passed directly to
                // Databases.addConnection.
                String connName = ConnectionSelectorUI.getConnection(ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE"), ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL"), null, true, true);
                Databases.getInstance().addConnection(connName);
                handled = true;
            }
            else if (cmd == MANAGE_CONNECTION_ID) {
                Element[] selection = context.getSelection();
                // Requires exactly one selected element, and the context element must be a
                // DbaConnection for the editor to open.
                if (selection != null && selection.length == 1) {
                    Element e = context.getElement();
                    if (e instanceof DbaConnection) {
                        DbControlEditor.openNewEditor(((DbaConnection) e));
                    }
                }
                handled = true;
            }
            else if (cmd == REMOVE_CONNECTION_ID) {
                Element[] selection = context.getSelection();

                if (selection != null) {
                    // Removes each selected DbaConnection by qualified name; other selected
                    // elements are skipped.
                    for (Element element : selection) {
                        if (element instanceof DbaConnection) {
                            String connName =
                                ((DbaConnection)element).getQualifiedConnectionName();
                            Databases.getInstance().removeConnection(connName);
                        }
                    }
                }
                handled = true;
            }
        }
        return handled;
    }



    /**
     * Does nothing unless the context yields a single tree node and the view is a NavigatorWindow.
     * A node with no Element ancestor, such as a connection, is refreshed itself, which reloads
     * everything under it.
     */
    public void refreshParent(Context context) {
            NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
            
            if (node != null)  {
                View view = context.getView();
                NavigatorTreeNode navNode = null;
                if (view instanceof NavigatorWindow) {
                    navNode = node.findAncestorTreeNode(Element.class, true);
                    if (navNode == null) {
                        // if refreshing connection no ancestor
                        // =reload all nodes under connection
                        refreshNode(context);
                    } else {
                        ((NavigatorWindow) view).getTree().refresh(navNode);
                    }
                }
            }
    }


    /**
     * Reloads the selected tree node itself in the view's tree.
     */
    public void refreshNode(Context context) {
        NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
        if (node != null)  {
            View view = context.getView();

            if (view instanceof NavigatorWindow) {
                ((NavigatorWindow) view).getTree().refresh(node);
            }
        }
    }

    /**
     * Refresh is enabled only when a single tree node is in the context; otherwise it is left
     * untouched and reported as unhandled. Filter and clear filter are enabled only for a
     * FilterableTreeNode that can have a filter or currently has one.
     */
    public boolean update(IdeAction action, Context context) {
        boolean handled = false;
        if (context.getView() instanceof DbaNavWindow) {
            int cmd = action.getCommandId();
            if (cmd == REFRESH_CONNECTION_ID || cmd == Ide.REFRESH_CMD_ID) {
                if (NavigatorContext.getSingleNavigatorTreeNodeFromContext(context) != null) {
                    action.setEnabled(true);
                    handled = true;
                }
            }
            else if (cmd == AbstractDBViewController.CLEAR_FILTER_CMD_ID)  {
                boolean isFiltered = false;
                NavigatorTreeNode node = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
                if (node instanceof FilterableTreeNode) {
                    isFiltered = ((FilterableTreeNode)node).isFiltered();
                }
                action.setEnabled(isFiltered);
                handled = true;
            }
            else if (cmd == AbstractDBViewController.FILTER_CMD_ID)  {
                boolean canHaveFilter = false;
                NavigatorTreeNode node = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
                if (node instanceof FilterableTreeNode) {
                    canHaveFilter = ((FilterableTreeNode)node).canHaveFilter();
                }
                action.setEnabled(canHaveFilter);
                handled = true;
            }
            else if (cmd == 55) {
                action.setEnabled(true);
            }
            else if (cmd == 20) {
                action.setEnabled(false);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Routes clicks on the given button to handleButtonEvent.
     */
    void initButton(JButton button) {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleButtonEvent();
            }
        });
    }
    
    public void handleButtonEvent() {

    }

}
