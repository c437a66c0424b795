/*
 * Builds a binding whose single XYChart series plots one point per row of an observable map, with
 * a Long X from one column and an observable number Y from another, kept sorted by X.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableMapValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.value.DXRow;

public class PointSeriesBindings {
    public static ObjectBinding<ObservableList<XYChart.Series<Long, Number>>> transform(ObservableMapValue<Long, DXRow<Long>> table, String xColumn, String yColumn) {
        return transform(table, new MapEntryTransform<Long>() {
            @Override
            public Long getKey(DXRow<Long> row) {
                // The X column's current value is read once and cast, so it must hold a Long.
                return (Long) row.get(xColumn, Number.class).get();
            }

            @Override
            public ObservableValue<Number> getValue(DXRow<Long> row) {
                return row.get(yColumn, Number.class);
            }
        });
    }
    
    public static ObjectBinding<ObservableList<XYChart.Series<Long, Number>>> transform(ObservableMapValue<Long, DXRow<Long>> table, MapEntryTransform transform) {
        return new PointSeriesMapBinding(table, transform);
    }
    
    private PointSeriesBindings() {
    }
}
