/*
 * Feeds a rolling time window of sampled values into JavaFX chart series keyed by column name.
 * initTimeAxis configures a NumberAxis whose values are epoch milliseconds, formats tick labels as
 * times and binds the axis label to the sample date. On each update, updateObservableValuesImpl
 * stamps the current time, appends one point per matching series and drops points older than the
 * period. It then moves the axis bounds to span from the oldest remaining point up to now.
 * calculateTickUnits ties the period and the tick spacing to the update interval.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.StringConverter;

/**
 * A {@link FxQuery} that updates a {@link NumberAxis} with millisecond epochs and {@link XYChart.Series} with the
 * values represented by a given time frame.
 * 
 *
 */
public class FxTimeSeriesChartQuery extends FxSingleRowQuery<Map<String, XYChart.Series<Number, Number>>> {
    
    private NumberAxis timeAxis;
    
    public FxTimeSeriesChartQuery(String sql, String fqConnectionName) {
        super(sql, fqConnectionName);
    }
    
    public void initTimeAxis(NumberAxis timeAxis) {
        assert timeAxis != null;
        this.timeAxis = timeAxis;
        // Both formats are read here once, so setting them after this call does not change the
        // axis.
        calculateTickUnits();
        timeAxis.setTickLabelFormatter(new LongDateLabelConverter(timeFormat));
        
        if (dateFormat != null)
            timeAxis.labelProperty().bind(new LongDateLabelBinding(observableCurrentLongDate, dateFormat));
        
        timeAxis.setForceZeroInRange(false);
        // Bounds are set by hand on each update, so auto-ranging stays off and zero is not forced
        // into the range.
        timeAxis.setAutoRanging(false);
    }

    @Override
    protected boolean bindImpl(Map<String, Object> rawValues, Map<String, XYChart.Series<Number, Number>> target) {
        // Reports success when at least one bound series name has a non-null value in the row.
        for (String targetName : target.keySet()) {
            Object value = rawValues.get(targetName);
            if (value != null)
                return true;
        }
        
        return false;
    }
    
    private LongProperty observableCurrentLongDate = new ReadOnlyLongWrapper();
    
    @Override
    protected void updateObservableValuesImpl(Map<String, Object> rawValues) {
        final long currentLongDate = System.currentTimeMillis();
        observableCurrentLongDate.set(currentLongDate); // Tied to the time axis label.
        
        final long minX = currentLongDate - period; // Window start time in milliseconds epoch.
        // Zero marks that no series has reported its earliest point yet. If no series receives a
        // value, the lower bound becomes 0.
        long seriesMin = 0;
        
        for (Map<String, XYChart.Series<Number, Number>> aTarget : getTargets()) {
            for (String targetId : aTarget.keySet()) {
                Object rawValue = rawValues.get(targetId);
                if (rawValue != null) {
                    // Non-numeric values are parsed through their string form as a BigDecimal.
                    Number value = rawValue instanceof Number ? (Number)rawValue : new BigDecimal(rawValue.toString());
                    XYChart.Series<Number, Number> target = aTarget.get(targetId);
        
                    XYChart.Data<Number, Number> newData = new XYChart.Data<Number, Number>(currentLongDate, value);
                    target.getData().add(newData);
                
                    // Trims points older than the window start. The point just added is at the
                    // current time, so with a positive period the trim stops at it and the list is
                    // never emptied.
                    while (target.getData().get(0).getXValue().longValue() < minX)
                        target.getData().remove(0);
        
                    // After trimming, the first point is the oldest kept one, and seriesMin tracks
                    // the minimum of these across all series.
                    long targetMin = target.getData().get(0).getXValue().longValue();

                    if (0 == seriesMin)
                        seriesMin = targetMin;
                    else
                        seriesMin = Math.min(seriesMin, targetMin);
                }
            }
        }
        
        timeAxis.setLowerBound(seriesMin);
        timeAxis.setUpperBound(currentLongDate);
    }
    
    /**
     * Example with the default period of 3,600,000 and an interval of 2500: the remainder is 0, so
     * the period is unchanged. tickUnit grows by 2500 until period / tickUnit is at most 12, which
     * happens at 277,500 (quotient 12). The period is then cut to 3,330,000, a multiple of the
     * tick. Since 12 ticks is even, one more tick is added, giving 3,607,500 and 13 ticks.
     */
    private void calculateTickUnits() {
        if (timeAxis != null) {
            long interval = getUpdateInterval();
            if (interval > 0)
                period += (period % interval);
            
            long tickUnit = interval;
            while (period / tickUnit > 12)
                tickUnit += interval;
            
            period -= (period % tickUnit);
            
            // An even tick count gets one more tick, so the window always spans an odd number of
            // ticks.
            if (0 == (period / tickUnit) % 2)
                period += tickUnit;
                
            timeAxis.setTickUnit(tickUnit);
            timeAxis.setLowerBound(0);
            timeAxis.setUpperBound(period);
        }
    }

    @Override
    protected boolean unbindImpl(Map<String, XYChart.Series<Number, Number>> target) {
        return true;
    }
    
    /**
     * Window length in milliseconds, one hour by default. setPeriod recomputes tick units only if
     * the axis is already set.
     */
    private long period = 60 * 60 * 1000;
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public void setPeriod(long period) {
        this.period = period;
        calculateTickUnits();
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTimeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
    }
    
    public static class LongDateLabelBinding extends StringBinding {
        private LongProperty observableLongDate;
        private DateFormat format;
        
        public LongDateLabelBinding(LongProperty observableLongDate, DateFormat format) {
            assert observableLongDate != null;
            assert format != null;
            
            this.observableLongDate = observableLongDate;
            this.format = format;
            
            bind(this.observableLongDate);
        }

        @Override
        protected String computeValue() {
            String label = "";
            if (format != null) {
                long longDate = observableLongDate.get();
                Date date = new Date(longDate);
                label = format.format(date);
            }
            return label;
        }
    }
        
    public static class LongDateLabelConverter extends StringConverter<Number> {
        
        private DateFormat format;
        
        public LongDateLabelConverter(DateFormat format) {
            this.format = format;
        }

        @Override
        public Number fromString(String text) {
            return Long.valueOf(text);
        }

        @Override
        public String toString(Number object) {
            String label = "";
            if (format != null) {
                // A null number is formatted as epoch 0.
                long longDate = 0;
                
                if (object != null)
                    longDate = object.longValue();
                
                Date date = new Date(longDate);
                label = format.format(date);
            }
            return label;
        }
    }
}
