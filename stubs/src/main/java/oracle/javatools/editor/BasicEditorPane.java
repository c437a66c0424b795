/* Stand-in for the IDE's code editor pane: a plain text area. */
package oracle.javatools.editor;

import javax.swing.JTextArea;

public class BasicEditorPane extends JTextArea {
    public BasicEditorPane(int rows, int columns) {
        super(rows, columns);
    }
}
