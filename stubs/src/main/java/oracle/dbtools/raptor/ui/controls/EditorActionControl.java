/* Stand-in for the host's editor control: a multi-line text, optionally read only. */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.ui.actions.ActionControl;

public class EditorActionControl extends ActionControl<String> {
    private final JTextArea m_text;
    private final JScrollPane m_scroll;

    public EditorActionControl(String id, String text) {
        this(id, null, text, null);
    }

    /** @param language the text's language, for the IDE's syntax colouring (the plain text area has none). */
    public EditorActionControl(String id, String label, String text, String language) {
        super(id, label);
        m_text = new JTextArea(text, 10, 60);
        m_text.setName(id);
        fireOnChange(m_text.getDocument());
        m_scroll = new JScrollPane(m_text);
    }

    public void set(String text) {
        m_text.setText(text);
    }

    @Override
    public Component getUI() {
        return m_scroll;
    }

    @Override
    public Value getValue() {
        return new Value(m_text.getText());
    }

    @Override
    public void setEditable(boolean editable) {
        m_text.setEditable(editable);
    }
}
