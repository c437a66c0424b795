package oracle.dbtools.raptor.dba;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.dba.navigator.Databases;
import oracle.dbtools.raptor.dba.navigator.DbaNavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.IdeMain;

/**
 * Runs the program as a user would: starts the IDE stand-in once per test JVM, drives the DBA navigator's tree,
 * menus and dialogs on the event thread, and records the statements the database stand-in prints.
 */
public final class IdeFixture {
    /**
     * The lines of System.err that start with "[db] ", without that prefix. Every access
     * synchronizes on this list.
     */
    private static final List<String> s_db = new ArrayList<>();
    private static boolean s_started;

    private IdeFixture() {
    }

    /**
     * Synchronized together with s_started, so the tee is installed and the IDE started once per
     * JVM.
     */
    public static synchronized void start() {
        if (!s_started) {
            PrintStream err = System.err;
            // Tees System.err: every byte still goes to the old stream, and whole lines are
            // checked for the database prefix.
            System.setErr(new PrintStream(new OutputStream() {
                private final StringBuilder m_line = new StringBuilder();

                @Override
                public void write(int b) {
                    err.write(b);
                    // Only '\n' ends a line. Bytes are appended one per char.
                    if (b == '\n') {
                        synchronized (s_db) {
                            if (m_line.toString().startsWith("[db] ")) {
                                // For example, "[db] COMMIT" is recorded as "COMMIT".
                                s_db.add(m_line.substring(5));
                            }
                        }
                        m_line.setLength(0);
                    } else {
                        m_line.append((char) b);
                    }
                }
            }, true));
            // The IDE is started on the event thread, and s_started is set only once that
            // returned.
            onEdt(IdeMain::start);
            s_started = true;
        }
    }

    /** The position in the database log, for {@link #dbSince}. */
    public static int dbMark() {
        synchronized (s_db) {
            return s_db.size();
        }
    }

    /** The statement lines the database stand-in printed since the mark, joined by newlines. */
    public static String dbSince(int mark) {
        synchronized (s_db) {
            // mark must come from dbMark. A mark larger than the log's size throws.
            return String.join("\n", s_db.subList(mark, s_db.size()));
        }
    }

    /**
     * Runs the call on the event thread and returns its result. On that thread it runs directly,
     * because invokeAndWait refuses to be called from it. An exception from the call, or from the
     * hand-off, is rethrown as IllegalStateException.
     */
    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Runnable r = () -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (error.get() != null) {
            throw new IllegalStateException(error.get());
        }
        return result.get();
    }

    public static void runOnEdt(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Checks the condition on the event thread every 50 ms. After 20 seconds without it holding,
     * an AssertionError names what.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static NavigatorWindow navigator() {
        return DbaNavigatorManager.getInstance().getNavigatorWindow();
    }

    /** The tree node at the path of labels below the root, expanding each on the way and waiting for it to load. */
    public static NavigatorTreeNode node(String... labels) {
        // With no labels, this returns the root.
        NavigatorTreeNode node = onEdt(() -> navigator().getTree().getRoot());
        for (String label : labels) {
            NavigatorTreeNode parent = node;
            // parent holds this step's node, because the lambdas need a variable that does not
            // change.
            runOnEdt(() -> navigator().getTree().expand(parent, false));
            AtomicReference<NavigatorTreeNode> found = new AtomicReference<>();
            waitFor(label + " under " + parent, () -> {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // The first child whose label matches wins. Children that are not
                    // NavigatorTreeNodes are skipped.
                    if (parent.getChildAt(i) instanceof NavigatorTreeNode && label.equals(parent.getChildAt(i).toString())) {
                        found.set((NavigatorTreeNode) parent.getChildAt(i));
                        return true;
                    }
                }
                return false;
            });
            node = found.get();
        }
        return node;
    }

    /** The labels of the children of the node at the path, once it has been expanded and loaded. */
    public static List<String> listed(String... path) {
        NavigatorTreeNode n = node(path);
        runOnEdt(() -> navigator().getTree().expand(n, false));
        // A loaded node can still show the LOADING placeholder, so both are waited for.
        waitFor("the children of " + n, () -> n.isLoaded() && !childLabels(n).contains(
            oracle.dbtools.raptor.navigator.model.NavigatorTree.LOADING));
        return childLabels(n);
    }

    public static List<String> childLabels(NavigatorTreeNode node) {
        return onEdt(() -> {
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < node.getChildCount(); i++) {
                labels.add(node.getChildAt(i).toString());
            }
            return labels;
        });
    }

    public static void select(NavigatorTreeNode... nodes) {
        runOnEdt(() -> {
            TreePath[] paths = new TreePath[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                paths[i] = new TreePath(nodes[i].getPath());
            }
            navigator().getTree().getJTree().setSelectionPaths(paths);
        });
    }

    /** The item of the selection's context menu with the label, as the navigator builds it on a right-click. */
    public static JMenuItem menuItem(String label) {
        return onEdt(() -> {
            NavigatorWindow w = navigator();
            // The menu is built afresh from the current selection's context. Returns null when no
            // item has the label.
            for (JMenuItem item : w.createContextMenu(w.getContext()).getItems()) {
                if (label.equals(item.getText())) {
                    return item;
                }
            }
            return null;
        });
    }

    /** Clicks the item later on the event thread, so that a modal dialog it opens does not block the test. */
    public static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    public static JDialog waitForDialog(String title) {
        return waitForDialog(title, java.util.Collections.emptyList());
    }

    /** Waits for a dialog with the title other than those given (e.g. one of an earlier action that is closing). */
    private static JDialog waitForDialog(String title, java.util.Collection<Window> earlier) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()) && !earlier.contains(w)) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Starts the IDE with the SYSDBA connection in the panel, and returns its path's first label. */
    public static String connected() {
        start();
        onEdt(() -> Databases.getInstance().addConnection("IdeConnections#orcl_sysdba"));
        return "orcl_sysdba";
    }

    /** Chooses the action from the context menu of the node at the path and waits for its dialog. */
    public static JDialog openAction(String action, String title, String... path) {
        select(node(path));
        JMenuItem item = menuItem(action);
        if (item == null) {
            throw new AssertionError("no action " + action + " on " + String.join("/", path));
        }
        // Windows already showing before the click are excluded, so a dialog of the same title
        // that is still closing is not taken.
        List<Window> earlier = onEdt(() -> java.util.Arrays.stream(Window.getWindows()).filter(Window::isShowing).toList());
        clickLater(item);
        return waitForDialog(title, earlier);
    }

    /** Sets the value of the dialog's control with the id (a text, a check box's "true"/"false", a combo item). */
    public static void set(Container dialog, String id, String value) {
        runOnEdt(() -> {
            Component c = find(dialog, id);
            // The control's own class decides how the value is set. A spinner parses it as a Long
            // when it holds a Long, and as an Integer otherwise (for example, "5" gives 5). A
            // missing control (null) ends in "no control".
            if (c instanceof JCheckBox) {
                ((JCheckBox) c).setSelected(Boolean.parseBoolean(value));
            } else if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(value);
            } else if (c instanceof JSpinner) {
                ((JSpinner) c).setValue(((JSpinner) c).getValue() instanceof Long ? (Object) Long.valueOf(value)
                                                                                    : (Object) Integer.valueOf(value));
            } else if (c instanceof JTextComponent) {
                ((JTextComponent) c).setText(value);
            } else {
                throw new AssertionError("no control " + id);
            }
        });
    }

    /**
     * Moves the items of a list control (a shuttle or selection) with the id: to the selected list when add is true,
     * back to the available list otherwise.
     */
    public static void move(Container dialog, String id, boolean add, String... items) {
        runOnEdt(() -> {
            // A list control is made of components named id + "_available", "_selected", "_add"
            // and "_remove". Items not in the list are ignored. The button is clicked even when
            // nothing matched.
            JList<?> list = (JList<?>) find(dialog, id + (add ? "_available" : "_selected"));
            List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (java.util.Arrays.asList(items).contains(String.valueOf(list.getModel().getElementAt(i)))) {
                    indices.add(i);
                }
            }
            list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
            ((AbstractButton) find(dialog, id + (add ? "_add" : "_remove"))).doClick();
        });
    }

    /** The items of the selected list of a list control with the id. */
    public static List<String> chosen(Container dialog, String id) {
        return onEdt(() -> {
            JList<?> list = (JList<?>) find(dialog, id + "_selected");
            List<String> l = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                l.add(String.valueOf(list.getModel().getElementAt(i)));
            }
            return l;
        });
    }

    /** Sets a cell of the table control with the id. */
    public static void setCell(Container dialog, String id, int row, int column, String value) {
        runOnEdt(() -> ((JTable) find(dialog, id)).setValueAt(value, row, column));
    }

    /** Clicks the button with the name (e.g. a table control's id + "_add"). */
    public static void pressNamed(Container dialog, String name) {
        runOnEdt(() -> ((AbstractButton) find(dialog, name)).doClick());
    }

    /** The items of the dialog's combo with the id. */
    public static List<String> items(Container dialog, String id) {
        return onEdt(() -> {
            JComboBox<?> c = (JComboBox<?>) find(dialog, id);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < c.getItemCount(); i++) {
                list.add(String.valueOf(c.getItemAt(i)));
            }
            return list;
        });
    }

    /** Waits for the message dialog that the dialog opened over itself. */
    public static JDialog waitForMessage(JDialog owner) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("a message over " + owner.getTitle(), () -> {
            for (Window w : owner.getOwnedWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Dismisses the message dialog with OK, waits for it to close and returns its message. */
    public static String dismiss(JDialog message) {
        // The content pane's first component must be the JOptionPane. Its message is read before
        // OK is pressed.
        String text = onEdt(() -> String.valueOf(((javax.swing.JOptionPane) message.getContentPane().getComponent(0))
                                                 .getMessage()));
        press(message, "OK");
        waitFor("the message to close", () -> !message.isShowing());
        return text;
    }

    /** Presses Cancel and waits for the dialog to close. */
    public static void cancel(JDialog dialog) {
        press(dialog, "Cancel");
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    /** The script the dialog shows on its SQL tab. */
    public static String script(Container dialog) {
        return onEdt(() -> ((JTextComponent) find(dialog, "sql")).getText());
    }

    /** Presses Apply and waits for the dialog to close; returns what the database stand-in was given meanwhile. */
    public static String apply(JDialog dialog) {
        // The mark is taken before Apply, so only statements printed from then on are returned.
        int mark = dbMark();
        press(dialog, "Apply");
        waitFor("the dialog to close", () -> !dialog.isShowing());
        return dbSince(mark);
    }

    /** The component with the name inside the container, or null. */
    public static Component find(Container c, String name) {
        // Depth-first in component order; the first match wins. The container's own name is not
        // checked.
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button with the text inside the container. */
    public static void press(Container c, String text) {
        runOnEdt(() -> {
            AbstractButton b = button(c, text);
            if (b == null) {
                throw new AssertionError("no button " + text);
            }
            b.doClick();
        });
    }

    /** The button with the text inside the container, or null. */
    public static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Opens the node at the path as a double-click does, and waits for its viewer; returns the viewer's editor. */
    public static oracle.ide.editor.Editor openViewer(String... path) {
        NavigatorTreeNode n = node(path);
        select(n);
        runOnEdt(() -> navigator().handleDefaultAction(navigator().getContext()));
        AtomicReference<oracle.ide.editor.Editor> editor = new AtomicReference<>();
        waitFor("the viewer of " + n, () -> {
            oracle.ide.editor.Editor e = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
            editor.set(e);
            // The current editor is the viewer only when it shows this very node's element.
            return e != null && e.getContext().getElement() == n.getElement();
        });
        return editor.get();
    }

    /** The components of the class inside the container, in layout order. */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
            if (child instanceof Container) {
                list.addAll(all((Container) child, type));
            }
        }
        return list;
    }

    /** Presses Apply on a dialog whose processor reports how it ended: returns the report, dismissed, once the dialog closed. */
    public static String applyReported(JDialog dialog) {
        // Apply opens a modal message, so it is clicked later and the message is waited for on
        // this thread.
        clickLater(onEdt(() -> button(dialog, "Apply")));
        String message = dismiss(waitForMessage(dialog));
        waitFor("the dialog to close", () -> !dialog.isShowing());
        return message;
    }

    /** Has the RMAN dialog save its script to the file: returns what the file then holds. */
    public static String saveRmanScript(JDialog dialog, java.nio.file.Path file) {
        set(dialog, "RMANScriptProcessor/Type", "Save to file");
        set(dialog, "RMANScriptProcessor/FilePath", file.toString());
        // The whole message text must match, with the path as given.
        if (!applyReported(dialog).equals("The script was saved to " + file + ".")) {
            throw new AssertionError("the script was not saved to " + file);
        }
        try {
            return java.nio.file.Files.readString(file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value the dialog's control with the id shows: a text, a check box's "true"/"false", a combo's item. */
    public static String value(Container dialog, String id) {
        return onEdt(() -> {
            Component c = find(dialog, id);
            if (c instanceof JCheckBox) {
                return String.valueOf(((JCheckBox) c).isSelected());
            }
            if (c instanceof JComboBox) {
                return String.valueOf(((JComboBox<?>) c).getSelectedItem());
            }
            return c instanceof JSpinner ? String.valueOf(((JSpinner) c).getValue()) : ((JTextComponent) c).getText();
        });
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T onFx(Callable<T> c) {
        // On the JavaFX thread the call runs directly. Otherwise it is queued and waited for up to
        // 20 seconds. A timeout or a failure of the call is rethrown as IllegalStateException.
        if (javafx.application.Platform.isFxApplicationThread()) {
            try {
                return c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        java.util.concurrent.CompletableFuture<T> f = new java.util.concurrent.CompletableFuture<>();
        javafx.application.Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get(20, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JavaFX scene the editor shows, once it is there. */
    public static javafx.scene.Scene fxScene(oracle.ide.editor.Editor editor) {
        Container ui = (Container) onEdt(editor::getGUI);
        // Waits until the first JFXPanel exists and has a scene. Only that first panel's scene is
        // returned.
        waitFor("the scene of " + editor.getTabLabel(), () -> !all(ui, javafx.embed.swing.JFXPanel.class).isEmpty()
            && all(ui, javafx.embed.swing.JFXPanel.class).get(0).getScene() != null);
        return onEdt(() -> all(ui, javafx.embed.swing.JFXPanel.class).get(0).getScene());
    }

    /** The page of the dialog's tab with the title (a control id may stand on several tabs). */
    public static Container tab(Container dialog, String title) {
        return onEdt(() -> {
            // Uses the first tabbed pane. A title it does not have gives index -1, and getting the
            // component at -1 throws.
            javax.swing.JTabbedPane pane = all(dialog, javax.swing.JTabbedPane.class).get(0);
            return (Container) pane.getComponentAt(pane.indexOfTab(title));
        });
    }

    /** Waits for the message dialog with the title, dismisses it with OK and returns its message. */
    public static String dismissMessage(String title) {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("the message " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return dismiss(found.get());
    }
}
