/* Stand-in for the IDE's editor-opening options: the context, an optional editor class and flags. */
package oracle.ide.editor;

import oracle.ide.Context;

public class OpenEditorOptions {
    private final Context m_context;
    private final Class<?> m_editorClass;
    private int m_flags;

    public OpenEditorOptions(Context context) {
        this(context, null);
    }

    public OpenEditorOptions(Context context, Class<?> editorClass) {
        m_context = context;
        m_editorClass = editorClass;
    }

    public Context getContext() {
        return m_context;
    }

    public Class<?> getEditorClass() {
        return m_editorClass;
    }

    public void setFlags(int flags) {
        m_flags = flags;
    }

    public int getFlags() {
        return m_flags;
    }
}
