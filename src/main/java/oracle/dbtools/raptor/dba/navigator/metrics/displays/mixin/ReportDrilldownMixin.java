/*
 * Opens a stored report, found by its path, for a connection with optional bind values when a
 * monitored node is double clicked with the primary button. The lookup and open run on the Swing
 * event thread. The first time, the report root node is initialized and DisplayModelCache is
 * searched for a model whose path equals reportPath. The id found is kept in reportId, so later
 * double clicks skip the search. If no model matches, an error is logged and the next double click
 * searches again.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;

public class ReportDrilldownMixin extends NodeMonitorMixin {
    // -- private fields ---------------------------------------------------------------------------------------------

    private final String connectionName;
    private final String reportPath;
    private String reportId;
    /**
     * Null when installed through the three-argument overload; passed on as-is to RootNode.open.
     */
    private Map<String, Object> binds;

    // -- static public methods --------------------------------------------------------------------------------------

    public static void install(Node node, String connectionName, String reportPath) {
        install(node, connectionName, reportPath, null);
    }

    public static void install(Node node, String connectionName, String reportPath, Map<String, Object> binds) {
        new ReportDrilldownMixin(connectionName, reportPath, binds).installMixin(node);
    }

    // -- protected constructor --------------------------------------------------------------------------------------

    protected ReportDrilldownMixin(String connectionName, String reportPath, Map<String, Object> binds) {
        this.connectionName = connectionName;
        this.reportPath = reportPath;
        this.binds = binds;
    }

    // -- methods ----------------------------------------------------------------------------------------------------

    @Override
    protected boolean onClick(Node node, MouseEvent event) {
        boolean result = false;
        if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() > 1) {
            openReport();
            result = true;
        }
        return result;
    }

    private void openReport() {
        SwingUtilities.invokeLater(
            () -> {
                if (reportId == null) {
                    RootNode.getInstance().initialize();
                    for (Object tmp : DisplayModelCache.getIds()) {
                        DisplayModel displayModel = DisplayModelCache.getDisplayModel((String) tmp);
                        String path = displayModel.getPath();
                        // This is an exact, case-sensitive match. The first model with that path
                        // wins, and models without a path are skipped.
                        if (path != null && path.equals(reportPath)) {
                            reportId = displayModel.getID();
                            break;
                        }
                    }
                }
                if (reportId != null) {
                    RootNode.getInstance().open(reportId, connectionName, binds);
                } else {
                    // The logger fills {0} with reportPath, and the doubled quotes print as single
                    // quotes around it.
                    Logger.getLogger(ReportDrilldownMixin.class.getName()).log(Level.SEVERE, "unable to find report with path ''{0}''", reportPath);
                }
            });
    }
}
