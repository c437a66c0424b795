/*
 * Holds the chart-specific settings for a time-series query (period, date and time formats, and
 * time axis) and applies them when the query is created. createFxQuery builds the
 * FxTimeSeriesChartQuery. initFxQuery runs the base setup, then copies each setting that is not
 * null.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.text.DateFormat;
import java.util.Map;

import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class FxTimeSeriesChartQueryInfo extends FxQueryInfo<FxTimeSeriesChartQuery, Map<String, XYChart.Series<Number, Number>>> {

    /**
     * Boxed so that null means unset, which leaves the query's own one-hour default in place.
     */
    protected Long period;
    protected DateFormat dateFormat;
    protected DateFormat timeFormat;
    protected NumberAxis timeAxis;
    
    FxTimeSeriesChartQueryInfo(String sql, long updateInterval, Map<String, XYChart.Series<Number, Number>> bind) {
        super(sql, updateInterval, bind);
        pauseWhenViewDeactivated(false);
    }
    
    public FxTimeSeriesChartQueryInfo period(long period) {
        this.period = period;
        return this;
    }
    
    public FxTimeSeriesChartQueryInfo dateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }
    
    public FxTimeSeriesChartQueryInfo timeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
        return this;
    }
    
    public FxTimeSeriesChartQueryInfo timeAxis(NumberAxis timeAxis) {
        this.timeAxis = timeAxis;
        return this;
    }
    
    @Override
    protected FxTimeSeriesChartQuery createFxQuery(String fqConnectionName, String sql) {
        return new FxTimeSeriesChartQuery(sql, fqConnectionName);
    }
    
    @Override
    protected void initFxQuery(FxTimeSeriesChartQuery query) {
        super.initFxQuery(query);
        
        if (period != null)
            query.setPeriod(period);
        
        if (dateFormat != null)
            query.setDateFormat(dateFormat);
        
        if (timeFormat != null)
            query.setTimeFormat(timeFormat);
        
        // The axis is configured last because initTimeAxis computes tick units from the period and
        // reads both formats once. Applying them afterwards would leave the axis unchanged.
        if (timeAxis != null)
            query.initTimeAxis(timeAxis);
    }
}
