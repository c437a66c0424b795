/* Stand-in for the host metrics framework's time axis settings of a page's chart: its tick interval and count. */
package oracle.dbtools.raptor.metrics.facet;

import javafx.util.Duration;

public class TimeSeriesAxisProperties {
    private Duration m_tickInterval;
    private int m_tickIntervalCount;

    public void setTickInterval(Duration tickInterval) {
        m_tickInterval = tickInterval;
    }

    public void setTickIntervalCount(int tickIntervalCount) {
        m_tickIntervalCount = tickIntervalCount;
    }
}
