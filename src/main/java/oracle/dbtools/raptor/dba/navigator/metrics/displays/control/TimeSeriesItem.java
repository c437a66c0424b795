/*
 * Pairs a series name with an observable numeric value; both are fixed at construction and the
 * getters return them unchecked.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.value.ObservableValue;

public class TimeSeriesItem {

    private final String seriesName;
    private final ObservableValue<Number> value;
    
    public TimeSeriesItem(String seriesName, ObservableValue<Number> value) {
        this.seriesName = seriesName;
        this.value = value;
    }
    
    public String getSeriesName() {
        return seriesName;
    }
    
    public ObservableValue<Number> getValue() {
        return value;
    }
}
