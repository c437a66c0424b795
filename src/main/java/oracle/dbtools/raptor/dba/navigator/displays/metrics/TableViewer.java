/*
 * A metrics viewer whose scene creation reads the connection name of the navigator's database
 * object and returns null.
 */
package oracle.dbtools.raptor.dba.navigator.displays.metrics;

import javafx.scene.Scene;

public class TableViewer extends DBMetricsViewer {   
    @Override
    protected void closeScene() {
    }

    @Override
    protected Scene createScene() {
        getDBObject().getConnectionName();
        return null;
    }
}
