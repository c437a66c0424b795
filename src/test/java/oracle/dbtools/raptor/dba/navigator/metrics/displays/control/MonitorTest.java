/*
 * Builds a TimeSeriesLineChart whose monitor samples one property. The monitor is enabled for
 * about four and a half seconds while the value changes from 5 to 7, then disabled. The asserts
 * check the series name, a time window of tick interval times tick count, the latest value, the
 * pruning of old points, and that sampling stops.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import static oracle.dbtools.raptor.dba.IdeFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.Duration;

import org.junit.jupiter.api.Test;

/** A chart's monitor: a series per item, sampled while enabled, on a time axis that slides and drops old points. */
class MonitorTest {
    @Test
    void samplesSlideTheTimeAxisAndDropOldPoints() throws Exception {
        // Creating a JFXPanel on the EDT starts the JavaFX toolkit that onFx relies on.
        runOnEdt(javafx.embed.swing.JFXPanel::new);
        SimpleDoubleProperty value = new SimpleDoubleProperty(5);
        TimeSeriesLineChart chart = onFx(() -> {
            TimeSeriesLineChart c = new TimeSeriesLineChart();
            c.getMonitor().setTimeAxisTickInterval(Duration.seconds(1));
            c.getMonitor().setTimeAxisTickIntervalCount(2);
            c.getMonitor().timeSeriesItemsProperty().add(new TimeSeriesItem("Rate", value));
            return c;
        });
        // Before the monitor is enabled, the chart holds no series.
        assertTrue(onFx(() -> chart.getData().isEmpty()));
        onFx(() -> {
            chart.getMonitor().setEnabled(true);
            return null;
        });
        Thread.sleep(1500);
        onFx(() -> {
            value.set(7);
            return null;
        });
        Thread.sleep(3000);
        onFx(() -> {
            chart.getMonitor().setEnabled(false);
            return null;
        });
        NumberAxis time = chart.getXAxis();
        XYChart.Series<Number, Number> rate = onFx(() -> chart.getData().get(0));
        assertEquals("Rate", rate.getName());
        // A 1 second interval times 2 intervals gives a window of 2000 ms between the lower and
        // upper bounds.
        assertEquals(2000, onFx(() -> time.getUpperBound() - time.getLowerBound()));
        assertEquals(7, onFx(() -> rate.getData().get(rate.getData().size() - 1).getYValue().intValue()));
        // Only the first point may lie at or before the lower bound, and the size check below
        // shows that older points were dropped.
        assertTrue(onFx(() -> rate.getData().get(1).getXValue().doubleValue() > time.getLowerBound()));
        assertTrue(onFx(() -> rate.getData().size()) <= 4);
        int points = onFx(() -> rate.getData().size());
        Thread.sleep(1200);
        // The count is unchanged after 1.2 s more, so no sample was added once the monitor was
        // disabled.
        assertEquals(points, (int) onFx(() -> rate.getData().size()));
    }
}
