package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * Samples the time series items of a chart while enabled: each item is a series, and every sample adds the item's
 * value at the time of the sample. The time axis (the chart's x axis, in milliseconds) shows the last tick interval
 * times tick interval count, up to now, and slides with every sample; older points are dropped.
 */
public class Monitor {

    private final XYChart<Number, Number> chart;
    private final NumberAxis timeAxis;
    private final Map<TimeSeriesItem, XYChart.Series<Number, Number>> series = new LinkedHashMap<>();
    private final Timeline sampler = new Timeline();
    private Duration timeAxisTickInterval = Duration.seconds(15);
    private int timeAxisTickIntervalCount = 8;

    private final BooleanProperty enabledProperty = new SimpleBooleanProperty(this, "enabled", false) {
        @Override protected void invalidated() {
            if (get()) {
                sample();
                sampler.play();
            } else {
                sampler.stop();
            }
        }
    };

    private final ListProperty<TimeSeriesItem> timeSeriesItemsProperty =
            new SimpleListProperty<>(this, "timeSeriesItems", FXCollections.observableArrayList());

    public Monitor(XYChart<Number, Number> chart) {
        this.chart = chart;
        timeAxis = (NumberAxis) chart.getXAxis();
        timeAxis.setAutoRanging(false);
        timeAxis.setForceZeroInRange(false);
        timeAxis.setTickLabelFormatter(new StringConverter<Number>() {
            @Override public String toString(Number time) {
                return new SimpleDateFormat("HH:mm:ss").format(new Date(time.longValue()));
            }

            @Override public Number fromString(String text) {
                throw new UnsupportedOperationException(text);
            }
        });
        chart.setAnimated(false);
        sampler.setCycleCount(Animation.INDEFINITE);
        timeSeriesItemsProperty.addListener((ListChangeListener<TimeSeriesItem>) change -> updateSeries());
        setTimeAxis();
    }

    public void setTimeAxisTickInterval(Duration interval) {
        timeAxisTickInterval = interval;
        setTimeAxis();
    }

    public void setTimeAxisTickIntervalCount(int count) {
        timeAxisTickIntervalCount = count;
        setTimeAxis();
    }

    public final void setEnabled(boolean enabled) {
        enabledProperty.set(enabled);
    }

    public final BooleanProperty enabledProperty() {
        return enabledProperty;
    }

    public final ListProperty<TimeSeriesItem> timeSeriesItemsProperty() {
        return timeSeriesItemsProperty;
    }

    /** The window and tick unit follow the interval; samples are taken about 15 times a tick, at most every second. */
    private void setTimeAxis() {
        timeAxis.setTickUnit(timeAxisTickInterval.toMillis());
        boolean playing = sampler.getStatus() == Animation.Status.RUNNING;
        sampler.stop();
        sampler.getKeyFrames().setAll(new KeyFrame(Duration.millis(Math.max(1000, timeAxisTickInterval.toMillis() / 15)),
                                                   event -> sample()));
        if (playing) {
            sampler.play();
        }
        slide(System.currentTimeMillis());
    }

    private void updateSeries() {
        ObservableList<TimeSeriesItem> items = timeSeriesItemsProperty.get();
        series.entrySet().removeIf(e -> {
            boolean gone = items == null || !items.contains(e.getKey());
            if (gone) {
                chart.getData().remove(e.getValue());
            }
            return gone;
        });
        if (items != null) {
            for (TimeSeriesItem item : items) {
                series.computeIfAbsent(item, i -> new XYChart.Series<>(i.getSeriesName(), FXCollections.observableArrayList()));
            }
        }
    }

    private void sample() {
        long now = System.currentTimeMillis();
        double start = now - timeAxisTickInterval.toMillis() * timeAxisTickIntervalCount;
        series.forEach((item, s) -> {
            Number value = item.getValue().getValue();
            if (value != null) {
                s.getData().add(new XYChart.Data<>(now, value));
                // a series shows from its first point on (a stacked chart cannot lay out an empty one)
                if (!chart.getData().contains(s)) {
                    chart.getData().add(s);
                }
            }
            // keep the last point before the window, so that the line starts at the axis
            while (s.getData().size() > 1 && s.getData().get(1).getXValue().doubleValue() <= start) {
                s.getData().remove(0);
            }
        });
        slide(now);
    }

    private void slide(long now) {
        timeAxis.setLowerBound(now - timeAxisTickInterval.toMillis() * timeAxisTickIntervalCount);
        timeAxis.setUpperBound(now);
    }
}
