/*
 * Stacked area chart whose two axes are both NumberAxis, with x treated as time and y as value.
 * Getters narrow the inherited axes to NumberAxis. Read-only properties expose the time axis, the
 * value axis and the chart's Monitor; each is built on first access from the value current at that
 * moment.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;

/**
 * Extension of StackedAreaChart with Monitor specialized for time series.
 *
 */
public class TimeSeriesStackedAreaChart extends StackedAreaChart<Number, Number> {

    private ReadOnlyObjectProperty<NumberAxis> timeAxisProperty;
    private ReadOnlyObjectProperty<NumberAxis> valueAxisProperty;
    private ReadOnlyObjectProperty<Monitor> monitorProperty;
    /**
     * Field initializers run after the StackedAreaChart constructor returns, so the Monitor is
     * handed a chart whose axes already exist.
     */
    private final Monitor monitor = new Monitor(this);
    
    public TimeSeriesStackedAreaChart () {
        super(new NumberAxis(), new NumberAxis());
    }

    @Override
    public NumberAxis getXAxis() {
        // The cast holds because the constructor passes a NumberAxis for both axes.
        return (NumberAxis) super.getXAxis();
    }

    @Override
    public NumberAxis getYAxis() {
        return (NumberAxis) super.getYAxis();
    }
    
    public NumberAxis getTimeAxis() {
        return timeAxisProperty().get();
    }
    
    public ReadOnlyObjectProperty<NumberAxis> timeAxisProperty() {
        if (timeAxisProperty == null) {
            // Wraps the x axis seen on the first call and is never reassigned, so every later
            // caller gets that same axis.
            timeAxisProperty = new SimpleObjectProperty<>(this, "timeAxis", getXAxis());
        }
        return timeAxisProperty;
    }
    
    public NumberAxis getValueAxis() {
        return valueAxisProperty().get();
    }
    
    public ReadOnlyObjectProperty<NumberAxis> valueAxisProperty() {
        if (valueAxisProperty == null) {
            valueAxisProperty = new SimpleObjectProperty<>(this, "valueAxis", getYAxis());
        }
        return valueAxisProperty;
    }

    public Monitor getMonitor() {
        return monitorProperty().get();
    }
    
    public ReadOnlyObjectProperty<Monitor> monitorProperty() {
        if (monitorProperty == null) {
            monitorProperty = new SimpleObjectProperty<>(this, "monitor", monitor);
        }
        return monitorProperty;
    }
    
}
