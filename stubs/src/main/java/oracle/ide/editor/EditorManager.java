/*
 * Stand-in for the IDE's editor manager: opens the editor for an element in a tab of the editor area (or selects
 * the editor already open on it), selects and closes editors (telling their view listeners).
 */
package oracle.ide.editor;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

public class EditorManager {
    private static final EditorManager INSTANCE = new EditorManager();
    private final List<EditorAddin> m_addins = new ArrayList<>();
    private final List<Editor> m_editors = new ArrayList<>();
    private final JTabbedPane m_area = new JTabbedPane();

    public static EditorManager getEditorManager() {
        return INSTANCE;
    }

    public JTabbedPane getEditorArea() {
        return m_area;
    }

    public synchronized void registerDynamic(EditorAddin addin) {
        m_addins.add(addin);
    }

    private Class<?> editorClassFor(Element element) {
        Class<?> best = null;
        float weight = Float.NEGATIVE_INFINITY;
        for (EditorAddin a : m_addins) {
            float w = a.getEditorWeight(element);
            if (!Float.isNaN(w) && w > weight) {
                weight = w;
                best = a.getEditorClass();
            }
        }
        return best;
    }

    /** Opens (or selects) the editor for the options' context; null when no editor opens its element. */
    public synchronized Editor openEditor(OpenEditorOptions options) {
        Element element = options.getContext().getElement();
        Class<?> editorClass = options.getEditorClass() != null ? options.getEditorClass() : editorClassFor(element);
        if (editorClass == null) {
            return null;
        }
        for (Editor e : m_editors) {
            if (e.getClass() == editorClass && e.getContext() != null && element != null
                && element.equals(e.getContext().getElement())) {
                m_area.setSelectedComponent(e.getGUI());
                return e;
            }
        }
        final Editor editor;
        try {
            editor = (Editor) editorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        editor.setContext(options.getContext());
        editor.open();
        m_editors.add(editor);
        UpdateMessage.addObserver(editor);
        m_area.addTab(editor.getTabLabel(), editor.getGUI());
        int index = m_area.indexOfComponent(editor.getGUI());
        JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        tab.setOpaque(false);
        tab.add(new JLabel(editor.getTabLabel()));
        JButton close = new JButton("x");
        close.setName("close:" + editor.getTabLabel());
        close.setMargin(new Insets(0, 2, 0, 2));
        close.addActionListener(ev -> closeEditor(editor));
        tab.add(close);
        m_area.setTabComponentAt(index, tab);
        m_area.setSelectedIndex(index);
        return editor;
    }

    public synchronized void closeEditor(Editor editor) {
        if (m_editors.remove(editor)) {
            UpdateMessage.removeObserver(editor);
            m_area.remove(editor.getGUI());
            editor.close();
            editor.fireViewClosed();
        }
    }

    public synchronized Editor getCurrentEditor() {
        for (Editor e : m_editors) {
            if (m_area.getSelectedComponent() == e.getGUI()) {
                return e;
            }
        }
        return null;
    }

    public synchronized List<Editor> getAllEditors() {
        return new ArrayList<>(m_editors);
    }

    public synchronized List<EditorInfo> getEditorsInfo() {
        List<EditorInfo> list = new ArrayList<>();
        for (Editor e : m_editors) {
            list.add(new EditorInfo(e));
        }
        return list;
    }

    /** Selects the editor's tab. */
    public synchronized void activateEditor(EditorInfo info) {
        m_area.setSelectedComponent(info._getEditor().getGUI());
    }

    public void closeEditors(List<? extends Editor> editors) {
        for (Editor e : editors) {
            closeEditor(e);
        }
    }
}
