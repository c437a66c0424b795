/*
 * Stand-in for the host's action control: one input of an action dialog, with an id, a label, a Swing UI and a
 * value. Listeners hear of every change the user makes.
 */
package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ActionControl<T> {
    private final String m_id;
    private final String m_label;
    private final List<PropertyChangeListener> m_listeners = new CopyOnWriteArrayList<>();
    private boolean m_enabled = true;

    protected ActionControl(String id, String label) {
        m_id = id;
        m_label = label;
    }

    public String getId() {
        return m_id;
    }

    public String getLabel() {
        return m_label;
    }

    /** The label, as the control's own layout shows it beside its UI. */
    public String getPrompt() {
        return m_label;
    }

    /** Whether the dialog shows the label beside the UI (a check box carries its own). */
    public boolean isLabelShown() {
        return m_label != null;
    }

    public abstract Component getUI();

    public abstract Value getValue();

    public void enableUI(boolean enabled) {
        m_enabled = enabled;
        enable(getUI(), enabled);
    }

    private static void enable(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                enable(child, enabled);
            }
        }
    }

    public boolean isUIEnabled() {
        return m_enabled;
    }

    public void setEditable(boolean editable) {
        enableUI(editable);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        m_listeners.add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        m_listeners.remove(l);
    }

    /** Tells the listeners of every change to the document's text. */
    protected void fireOnChange(javax.swing.text.Document document) {
        document.addDocumentListener(new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                firePropertyChangeListeners();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                firePropertyChangeListeners();
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                firePropertyChangeListeners();
            }
        });
    }

    protected void firePropertyChangeListeners() {
        PropertyChangeEvent e = new PropertyChangeEvent(this, "value", null, getValue());
        for (PropertyChangeListener l : m_listeners) {
            l.propertyChange(e);
        }
    }

    /** A control's value: its main text, plus named parts and lists. */
    public static class Value {
        private String m_value;
        private final Map<String, String> m_parts = new LinkedHashMap<>();
        private final Map<String, List<String>> m_lists = new LinkedHashMap<>();

        public Value() {
        }

        public Value(String value) {
            m_value = value;
        }

        public void set(String value) {
            m_value = value;
        }

        public void add(String part, String value) {
            m_parts.put(part, value);
        }

        public void addList(String part, List<String> list) {
            m_lists.put(part, new ArrayList<>(list));
        }

        public String get() {
            return m_value;
        }

        public String get(String part) {
            return m_parts.get(part);
        }

        public List<String> getList(String part) {
            return m_lists.containsKey(part) ? m_lists.get(part) : new ArrayList<>();
        }

        Map<String, String> getParts() {
            return m_parts;
        }
    }
}
