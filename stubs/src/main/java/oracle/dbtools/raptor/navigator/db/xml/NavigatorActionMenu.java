/*
 * Stand-in for the host navigator's object actions: for a selected object or type folder, the context menu lists
 * the actions its navigator definition gives it. Choosing one creates the action class and runs it on the node;
 * afterwards the folder the node is in (or the folder itself) is reloaded. Opening (double-clicking) a node whose
 * type has a viewer opens it in an XMLBasedEditor, or in the editor class the viewer names.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory.TypeFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;

public class NavigatorActionMenu implements ContextMenuListener {
    @Override
    public void menuWillShow(ContextMenu menu) {
        Context context = menu.getContext();
        NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
        if (node == null) {
            return;
        }
        Element e = node.getElement();
        List<NavigatorDefinition.ActionDef> actions;
        DBObject dbo;
        NavigatorTreeNode refresh;
        if (e instanceof ObjectNode) {
            ObjectNode o = (ObjectNode) e;
            actions = ((TypeFolder) ((NavigatorTreeNode) node.getParent()).getElement()).getFolderInstance().getFactory()
                      .getDefinition().getType(o.getType()).actions;
            dbo = o.toDBObject();
            refresh = (NavigatorTreeNode) node.getParent();
        } else if (e instanceof TypeFolder) {
            TypeFolder f = (TypeFolder) e;
            ObjectFactory factory = f.getFolderInstance().getFactory();
            actions = factory.getDefinition().getType(f.getFolderInstance().getType()).folderActions;
            dbo = f.getDBObject();
            refresh = node;
        } else {
            return;
        }
        NavigatorWindow window = (NavigatorWindow) context.getView();
        Runnable reload = () -> window.getTree().refresh(refresh);
        for (NavigatorDefinition.ActionDef a : actions) {
            JMenuItem item = new JMenuItem(a.label);
            item.setName(a.className + (a.args == null ? "" : ":" + a.args));
            Object action = create(a);
            if (action instanceof AbstractMenuAction) {
                AbstractMenuAction m = (AbstractMenuAction) action;
                m.setDBObject(dbo);
                m.setObjectAction(new ObjectAction(a.label));
                setArgs(m, a.args);
                item.setEnabled(m.isEnabled(context));
            }
            item.addActionListener(ev -> run(action, a, dbo, reload));
            menu.add(item, 2.0f);
        }
    }

    private static Object create(NavigatorDefinition.ActionDef a) {
        try {
            return Class.forName(a.className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(a.className, e);
        }
    }

    private static void setArgs(Object action, String args) {
        if (args == null) {
            return;
        }
        try {
            Method m = action.getClass().getMethod("setArgs", String.class);
            m.invoke(action, args);
        } catch (NoSuchMethodException e) {
            // the action takes no args
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the action on the node's object; the reload follows a change it made. */
    static void run(Object action, NavigatorDefinition.ActionDef a, DBObject dbo, Runnable reload) {
        try {
            ObjectActionController.setRefresh(dbo, reload);
            if (action instanceof ActionDialog) {
                ActionDialog d = (ActionDialog) action;
                d.setDBObject(dbo);
                d.setArgs(a.args);
                d.launch(reload);
            } else {
                AbstractMenuAction m = (AbstractMenuAction) action;
                m.launch();
                if (!m.isBlockOACRefresh()) {
                    reload.run();
                }
            }
        } catch (RuntimeException e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void menuWillHide(ContextMenu menu) {
    }

    /** Opening a node whose definition names a viewer shows the viewer in the editor area. */
    @Override
    public boolean handleDefaultAction(Context context) {
        NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
        Element e = node == null ? null : node.getElement();
        if (e instanceof ObjectNode ? ((ObjectNode) e).getViewer() == null
                                    : !(e instanceof TypeFolder) || ((TypeFolder) e).getViewer() == null) {
            return false;
        }
        NavigatorDefinition.ViewerDef viewer = e instanceof ObjectNode ? ((ObjectNode) e).getViewer() : ((TypeFolder) e).getViewer();
        try {
            Class<?> editor = viewer.editor != null ? Class.forName(viewer.editor) : XMLBasedEditor.class;
            EditorManager.getEditorManager().openEditor(new OpenEditorOptions(Context.newIdeContext(e), editor));
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(viewer.editor, ex);
        }
        return true;
    }
}
