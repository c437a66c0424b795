/* Stand-in for the IDE's editor factory: the editor pane of a script tab. */
package oracle.ide.ceditor.keymap;

import oracle.javatools.editor.BasicEditorPane;

public final class EditorFactory {
    private EditorFactory() {
    }

    public static BasicEditorPane createIdeEditorPane() {
        return new BasicEditorPane(12, 60);
    }
}
