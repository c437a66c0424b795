/*
 * A metrics viewer bound to the navigator's database object, with empty hooks for creating and
 * closing the scene.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import javafx.scene.Scene;

public class MonitorViewer extends DBMetricsViewer {

    @Override
    protected void closeScene() {
    }

    @Override
    protected Scene createScene() {
        return null;
    }
}
