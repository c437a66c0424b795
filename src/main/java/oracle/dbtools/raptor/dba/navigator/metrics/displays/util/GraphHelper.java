/*
 * Spreads the configured graph duration, in minutes, over eight time-axis ticks; 10 minutes gives
 * 75-second ticks.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.util;

import javafx.util.Duration;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.Monitor;

public class GraphHelper {
    public static void setTimeAxis(Monitor monitor) {
        // Multiplying by 60.0 makes the division floating point, so 1 minute gives 7.5 seconds,
        // not 7.
        monitor.setTimeAxisTickInterval(Duration.seconds(DBConfig.getInstance().getInt("INSTANCE_VIEWER_GRAPH_DURATION") * 60.0 / 8));
        monitor.setTimeAxisTickIntervalCount(8);
    }
}
