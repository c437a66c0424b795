/* Stand-in for the IDE's label whose text wraps over lines: a read-only text area that looks like a label. */
package oracle.ide.controls;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class JWrappedLabel extends JTextArea {
    public JWrappedLabel() {
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
