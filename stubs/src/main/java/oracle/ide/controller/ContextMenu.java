/* Stand-in for the IDE's context menu: items ordered by section, each running its command in the menu's context. */
package oracle.ide.controller;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.ide.Context;

public class ContextMenu {
    private static final List<ContextMenuListener> s_listeners = new ArrayList<>();

    /** Registers a listener for the context menus of the IDE's views (the IDE does this from the manifests). */
    public static synchronized void addContextMenuListener(ContextMenuListener listener) {
        s_listeners.add(listener);
    }

    public static synchronized List<ContextMenuListener> getContextMenuListeners() {
        return new ArrayList<>(s_listeners);
    }

    private final Context m_context;
    private final List<Object[]> m_items = new ArrayList<>();

    public ContextMenu(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    public JMenuItem createMenuItem(IdeAction action) {
        action.updateAction(m_context);
        JMenuItem item = new JMenuItem(action.getName());
        item.setName(action.getName());
        item.setEnabled(action.isEnabled());
        item.addActionListener(e -> action.performAction(m_context));
        return item;
    }

    public void add(JMenuItem item, float section) {
        m_items.add(new Object[] { item, section });
    }

    /** The items with their sections, in section order. */
    private List<Object[]> sorted() {
        return m_items.stream().sorted(Comparator.comparing(o -> (Float) o[1])).toList();
    }

    public List<JMenuItem> getItems() {
        List<JMenuItem> items = new ArrayList<>();
        sorted().forEach(o -> items.add((JMenuItem) o[0]));
        return items;
    }

    public JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        Float last = null;
        for (Object[] o : sorted()) {
            if (last != null && !last.equals(o[1])) {
                popup.addSeparator();
            }
            popup.add((JMenuItem) o[0]);
            last = (Float) o[1];
        }
        return popup;
    }
}
