/* Stand-in for the IDE's editor: a view of the context's element, opened in a tab of the editor area. */
package oracle.ide.editor;

import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;

public abstract class Editor extends View implements Observer {
    private Context m_context;

    public void setContext(Context context) {
        m_context = context;
    }

    @Override
    public Context getContext() {
        return m_context;
    }

    public void open() {
    }

    public void close() {
    }

    @Override
    public void update(Object observed, UpdateMessage message) {
    }

    /** An attribute that tells the editor area how to show the editor (e.g. "scrollable"); the stand-in shows all alike. */
    public void setEditorAttribute(String name, Object value) {
    }

    public java.awt.Component getDefaultFocusComponent() {
        return getGUI();
    }

    public String getTitleLabel() {
        Element e = m_context == null ? null : m_context.getElement();
        return e == null ? "" : e.getShortLabel();
    }

    public String getTabLabel() {
        return getTitleLabel();
    }
}
