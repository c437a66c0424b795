/*
 * Handles the shard console toolbar: zoom in, zoom out, actual size and image snapshot.
 * handleEvent maps each action ID to a helper that queues its work on the JavaFX application
 * thread with Platform.runLater. update answers true for exactly those four IDs. Zooming works on
 * the GridViewControl found by id inside the display's panel.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import javafx.application.Platform;

import oracle.dbtools.raptor.metrics.control.GridViewControl;
import oracle.dbtools.raptor.metrics.viewer.AbstractMetricsPanelController;
import oracle.dbtools.raptor.metrics.viewer.MetricsDisplay;

public class ShardToolbarController extends AbstractMetricsPanelController {
    @Override
    protected boolean handleEvent(MetricsDisplay display, String actionID) {
        // Unknown IDs return false and trigger no work.
        switch (actionID) {
            case "MetricsShardConsole.ZOOM_IN":
                zoomIn(display);
                return true;
            case "MetricsShardConsole.ZOOM_OUT":
                zoomOut(display);
                return true;
            case "MetricsShardConsole.ZOOM_ACTUAL":
                zoomActual(display);
                return true;
            case "MetricsShardConsole.SAVE_IMAGE":
                saveSnapshot(display);
                return true;
            default:
                return false;
        }
    }
    
    @Override
    protected boolean update(String actionID) {
        // Lists the same four IDs that handleEvent acts on, and any other ID yields false.
        switch (actionID) {
            case "MetricsShardConsole.ZOOM_IN":
            case "MetricsShardConsole.ZOOM_OUT":
            case "MetricsShardConsole.ZOOM_ACTUAL":
            case "MetricsShardConsole.SAVE_IMAGE":
                return true;
            default:
                return false;
        }
    }
    
    @Override
    protected String getLocalAcceleratorsFile() {
        return "oracle/dbtools/raptor/dba/navigator/accelerators.xml";
    }
    
    private void zoomIn(MetricsDisplay display) {
        Platform.runLater(() -> {
            GridViewControl gridView = getGridView(display);
            double scale = gridView.getScale();
            // Dividing by 0.8 raises the scale by 25%, for example from 1.0 to 1.25. One zoomOut
            // step, which multiplies by 0.8, takes 1.25 back to 1.0.
            gridView.setScale(scale / .8);
        });
    }

    private void zoomOut(MetricsDisplay display) {
        Platform.runLater(() -> {
            GridViewControl gridView = getGridView(display);
            double scale = gridView.getScale();
            gridView.setScale(scale * .8);
        });
    }
    
    private void zoomActual(MetricsDisplay display) {
        Platform.runLater(() -> {
            GridViewControl gridView = getGridView(display);
            // Actual size resets the scale to 1.0 regardless of how many zoom steps came before.
            gridView.setScale(1.);
        });
    }
    
    private void saveSnapshot(MetricsDisplay display) {
        Platform.runLater(() -> {
            display.saveSnapshot();
        });
    }
    
    private GridViewControl getGridView(MetricsDisplay display) {
        // Node.lookup searches the panel's scene graph by CSS id and returns null when nothing
        // matches.
        return (GridViewControl)(Object)display.getPanel().lookup("#gridViewControl");
    }
}
