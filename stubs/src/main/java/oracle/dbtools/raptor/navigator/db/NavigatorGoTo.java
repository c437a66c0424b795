/*
 * Stand-in for the host's "go to" of a database navigator: IdentifierDefinitionLookup hands it the URLs of the
 * navigator's protocol (<connection>/<catalog>/<schema>/<TYPE>[/<name>], each part URL-encoded). In the background
 * it adds the connection to the navigator when it is not there, expands it, finds the folder of the type (directly
 * under the connection or in a category) and in it, reloaded, the object of the name, selects that node and opens it
 * (an object not there opens nothing). A type
 * that no folder shows but whose definition has a viewer opens that viewer; any other URL opens in the code editor
 * on the node its recognizer makes.
 */
package oracle.dbtools.raptor.navigator.db;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BiPredicate;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory.TypeFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.Recognizer;

public class NavigatorGoTo implements BiPredicate<URL, Boolean> {
    private final NavigatorWindow m_window;
    private final DBTreeUpdater m_updater;

    public NavigatorGoTo(NavigatorWindow window, DBTreeUpdater updater) {
        m_window = window;
        m_updater = updater;
    }

    @Override
    public boolean test(URL url, Boolean edit) {
        if (!m_updater.getFactoryId().equals(url.getProtocol())) {
            return false;
        }
        String[] parts = url.getPath().split("/", -1);
        String conn = part(parts, 0);
        String type = part(parts, 3);
        String name = part(parts, 4);
        if (conn == null || type == null) {
            return false;
        }
        String qualified = Connections.getStoreName(conn) != null ? conn
            : Connections.ConnectionKey.createConnectionKey(Connections.STORE, conn).getQualifiedName();
        Thread t = new Thread(() -> {
            try {
                show(url, qualified, type, name);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }, "goTo");
        t.setDaemon(true);
        t.start();
        return true;
    }

    private static String part(String[] parts, int i) {
        String s = i < parts.length ? URLDecoder.decode(parts[i], StandardCharsets.UTF_8) : "";
        return s.isEmpty() ? null : s;
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        List<T> result = new ArrayList<>();
        List<Exception> error = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(c.call());
            } catch (Exception e) {
                error.add(e);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        return result.get(0);
    }

    /** The first value other than null that the call gives on the event thread, asked again until it does. */
    private static <T> T waitFor(Callable<T> c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            T value = onEdt(c);
            if (value != null) {
                return value;
            }
        }
        throw new IllegalStateException("The navigator did not load in time");
    }

    /** The tree node's children, once it has been expanded and loaded. */
    private List<NavigatorTreeNode> children(NavigatorTreeNode node) throws Exception {
        onEdt(() -> {
            m_window.getTree().expand(node, false);
            return null;
        });
        return waitFor(() -> {
            List<NavigatorTreeNode> list = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                if (!(node.getChildAt(i) instanceof NavigatorTreeNode)) {
                    return null;
                }
                list.add((NavigatorTreeNode) node.getChildAt(i));
            }
            return node.isLoaded() ? list : null;
        });
    }

    private void show(URL url, String conn, String type, String name) throws Exception {
        onEdt(() -> ((ConnectionFolderOwner) m_window.getTree().getRoot().getElement()).addConnection(conn));
        NavigatorTreeNode connection = waitFor(() -> m_updater.getConnectionNode(conn));
        NavigatorTreeNode target = null;
        for (NavigatorTreeNode n : children(connection)) {
            boolean holds = n.getElement() instanceof CategoryFolder && ((CategoryFolder) n.getElement()).getCategory()
                .getFolders().stream().anyMatch(f -> type.equals(f.getType()));
            for (NavigatorTreeNode f : holds ? children(n) : List.of(n)) {
                if (f.getElement() instanceof TypeFolder
                    && type.equals(((TypeFolder) f.getElement()).getFolderInstance().getType())) {
                    target = f;
                }
            }
        }
        if (target != null && name != null) {
            NavigatorTreeNode folder = target;
            target = null;
            onEdt(() -> {
                m_window.getTree().refresh(folder);
                return null;
            });
            for (NavigatorTreeNode o : children(folder)) {
                if (o.getElement() instanceof ObjectNode
                    && name.equals(((ObjectNode) o.getElement()).getBinds().get("OBJECT_NAME"))) {
                    target = o;
                }
            }
            if (target == null) {
                Logger.getLogger(NavigatorGoTo.class.getName()).info(type + " " + name + " was not found in " + conn);
                return;
            }
        }
        if (target != null) {
            NavigatorTreeNode selected = target;
            onEdt(() -> {
                TreePath path = new TreePath(selected.getPath());
                m_window.getTree().getJTree().setSelectionPath(path);
                m_window.getTree().getJTree().scrollPathToVisible(path);
                return m_window.handleDefaultAction(m_window.getContext());
            });
            return;
        }
        ObjectFactory factory = ObjectFactoryRegistry.getRegistry(m_updater.getFactoryId())
            .getFactory(conn, Connections.getInstance().getConnection(conn));
        boolean viewer = factory != null && factory.getDefinition() != null
                         && factory.getDefinition().getType(type).viewer != null;
        Element element = viewer ? DatabaseNavigatorElementFactory.getTypeFolder(url,
                                       factory.createFolderInstance(type, new DatabaseFolder(type)))
                                 : Recognizer.findOrCreate(url);
        if (element != null) {
            Class<?> editor = viewer ? XMLBasedEditor.class : CodeEditor.class;
            onEdt(() -> EditorManager.getEditorManager().openEditor(
                new OpenEditorOptions(Context.newIdeContext(element), editor)));
        }
    }
}
