/* Stand-in for the host's script processor: what an action dialog's Apply hands its script to. */
package oracle.dbtools.raptor.ui.actions;

import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicEditorPane;

public interface ScriptProcessor {
    void processScript(ScriptProcessorContext context) throws Exception;

    String getScriptEditorTabName();

    /** The editor that shows the script on the dialog's script tab. */
    default BasicEditorPane getEditorPane() {
        return EditorFactory.createIdeEditorPane();
    }

    boolean isCancellable();

    String getSuccessMessage();

    String getFailureMessage(Exception e);
}
