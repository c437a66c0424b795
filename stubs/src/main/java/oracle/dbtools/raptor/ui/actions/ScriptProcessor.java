/* Stand-in for the host's script processor: what an action dialog's Apply hands its script to. */
package oracle.dbtools.raptor.ui.actions;

public interface ScriptProcessor {
    void processScript(ScriptProcessorContext context) throws Exception;

    String getScriptEditorTabName();

    boolean isCancellable();

    String getSuccessMessage();

    String getFailureMessage(Exception e);
}
