/* Stand-in for the IDE's description of an open editor. */
package oracle.ide.editor;

public class EditorInfo {
    private final Editor m_editor;

    EditorInfo(Editor editor) {
        m_editor = editor;
    }

    public Editor _getEditor() {
        return m_editor;
    }
}
