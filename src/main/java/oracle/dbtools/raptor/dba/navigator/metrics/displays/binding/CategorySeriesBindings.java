/*
 * Builds a binding whose single XYChart series plots, for each row of an observable map, a number
 * on the X axis against a category name on the Y axis, kept sorted by value, with the category
 * order mirrored into the given list.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableMapValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.value.DXRow;

public class CategorySeriesBindings {
    /**
     * Each row's category name is read once, as a String, when the row is added, while its value
     * column stays observable so later changes re-sort the point.
     */
    public static ObjectBinding<ObservableList<XYChart.Series<Number, String>>> transform(ObservableMapValue<String, DXRow<String>> table, ObservableList<String> categories, String categoryColumn, String valueColumn) {
        return transform(table, categories, new MapEntryTransform<String>() {
            @Override
            public String getKey(DXRow<String> row) {
                return (String) row.get(categoryColumn, String.class).get();
            }
            @Override
            public ObservableValue<Number> getValue(DXRow<String> row) {
                return row.get(valueColumn, Number.class);
            }
        });
    }
    
    public static ObjectBinding<ObservableList<XYChart.Series<Number, String>>> transform(ObservableMapValue<String, DXRow<String>> table, ObservableList<String> categories, MapEntryTransform transform) {
        return new CategorySeriesMapBinding(table, categories, transform);
    }
    
    private CategorySeriesBindings() {
    }
}
