/*
 * Stand-in for the host's controller of a metrics viewer's toolbar commands: a command goes, by its name, to the
 * subclass with the metrics display of the current editor; with none the command is disabled.
 */
package oracle.dbtools.raptor.metrics.viewer;

import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public abstract class AbstractMetricsPanelController implements Controller {
    protected abstract boolean handleEvent(MetricsDisplay display, String actionId);

    protected abstract boolean update(String actionId);

    /** The file of the commands' keys (the host binds them in the viewer; this stand-in does not). */
    protected abstract String getLocalAcceleratorsFile();

    private static MetricsDisplay display() {
        Editor editor = EditorManager.getEditorManager().getCurrentEditor();
        IDisplay display = editor instanceof XMLBasedEditor ? ((XMLBasedEditor) editor).getMainUI() : null;
        return display instanceof MetricsDisplay && ((MetricsDisplay) display).getPanel() != null ? (MetricsDisplay) display
                                                                                                  : null;
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        MetricsDisplay display = display();
        return display != null && handleEvent(display, Ide.findCmdName(action.getCommandId()));
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        boolean handled = update(Ide.findCmdName(action.getCommandId()));
        if (handled) {
            action.setEnabled(display() != null);
        }
        return handled;
    }
}
