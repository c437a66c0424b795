package oracle.dbtools.raptor.dba.navigator.displays.performancereport;

import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.dba.navigator.displays.PerformanceReportDisplay;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Routes actions to the performance report display of the active editor.
 *
 *
 */
public class ReportController implements Controller {

    public ReportController() {
        super();
    }

    /**
     * handles the action. will be handled only if the active editor 
     * is performance report 
     * 
     * @param action the IdeAction instance to handle
     * @param context current context ( in the calling controller )
     * @return true if the action was handled by a performance report display
     */
    public boolean handleEvent(IdeAction action, Context context) {
        // Acts only when the current editor is an XMLBasedEditor whose main UI is a performance
        // report. Returning false leaves the action to other controllers.
        PerformanceReportDisplay prd = findDisplay();
        if (prd != null) {
            prd.handleToolbarEvent(action);
            return true;
        }
        return false;
    }
    
    /**
     * updates the action. will be handled only if the active editor 
     * is performance report 
     * 
     * @param action the IdeAction instance to handle
     * @param context current context ( in the calling controller )
     * @return true if the action was updated by a performance report display
     */
    public boolean update(IdeAction action, Context context) {        
        // Same rule as handleEvent: enabled state is updated only for a performance report editor.
        PerformanceReportDisplay prd = findDisplay();
        if (prd != null) {
            prd.updateToolbar(action);
            return true;
        }
        return false;
    }
    
    /**
     * returns the performance report display if the active editor 
     * is performance report 
     * 
     * @return the performance report display, or null if there is none
     */
    private PerformanceReportDisplay findDisplay() {
        // Stays null when there is no current editor or it shows some other display.
        PerformanceReportDisplay performanceReport = null;
        Editor currentEditor = EditorManager.getEditorManager().getCurrentEditor();
        if (currentEditor instanceof XMLBasedEditor) {
            IDisplay display = ((XMLBasedEditor)currentEditor).getMainUI();
            if (display instanceof PerformanceReportDisplay) {
                performanceReport = (PerformanceReportDisplay)display;
            }
        }
        return performanceReport;
    }
}
