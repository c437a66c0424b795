/*
 * Builder for FxTimeSeriesChartQueryInfo that adds the period, date format, time format and time
 * axis to the base settings. build in the base class calls createFxQueryInfo to construct the info
 * and then initFxQueryInfo. That hook copies the base settings first and then these four.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.text.DateFormat;
import java.util.Map;

import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class FxTimeSeriesChartQueryInfoBuilder extends FxQueryInfoBuilder<FxTimeSeriesChartQueryInfo, XYChart.Series<Number, Number>> {

    public static FxTimeSeriesChartQueryInfoBuilder create() {
        return new FxTimeSeriesChartQueryInfoBuilder();
    }
    
    /**
     * Defaults match the query's own: one hour in milliseconds and SHORT locale formats, so the
     * info always receives a period. The axis stays null unless set, and the info skips a null
     * axis.
     */
    protected long period = 60 * 60 * 1000;
    protected DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    protected DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    protected NumberAxis timeAxis;
    
    public FxTimeSeriesChartQueryInfoBuilder period(long period) {
        this.period = period;
        return this;
    }
    
    public FxTimeSeriesChartQueryInfoBuilder dateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }
    
    public FxTimeSeriesChartQueryInfoBuilder timeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
        return this;
    }
    
    public FxTimeSeriesChartQueryInfoBuilder timeAxis(NumberAxis timeAxis) {
        this.timeAxis = timeAxis;
        return this;
    }
    
    @Override
    protected FxTimeSeriesChartQueryInfo createFxQueryInfo(String sql, long updateInterval,
            Map<String, XYChart.Series<Number, Number>> bind) {
        return new FxTimeSeriesChartQueryInfo(sql, updateInterval, bind);
    }
    
    @Override
    protected void initFxQueryInfo(FxTimeSeriesChartQueryInfo fqi) {        
        super.initFxQueryInfo(fqi);
        fqi.period(period).dateFormat(dateFormat).timeFormat(timeFormat).timeAxis(timeAxis);
    }
}
