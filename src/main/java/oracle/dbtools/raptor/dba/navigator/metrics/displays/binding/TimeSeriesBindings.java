/*
 * Builds a live list of TimeSeriesItem from an observable map of DXRow rows. Callers either name a
 * category column and a value column, or supply their own MapEntryTransform. Both paths end in a
 * TimeSeriesMapBinding.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import javafx.beans.binding.ListBinding;
import javafx.beans.value.ObservableMapValue;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesItem;
import oracle.dbtools.raptor.metrics.value.DXRow;

public class TimeSeriesBindings {
    private TimeSeriesBindings() {}

    public static ListBinding<TimeSeriesItem> transform(ObservableMapValue<String, DXRow<String>> items, final String categoryColumn, final String valueColumn) {
        return new TimeSeriesMapBinding(items, new MapEntryTransform<String>() {
        	@Override
            public String getKey(DXRow<String> v) {
                // The category value is read once here, so an item's series name is fixed when it
                // is added, while the value column stays observable.
                return v.get(categoryColumn, String.class).get();
            }

        	@Override
            public ObservableValue<Number> getValue(DXRow<String> v) {
                return v.get(valueColumn, Number.class);
            }
        });
    }

    public static ListBinding<TimeSeriesItem> transform(ObservableMapValue<String, DXRow<String>> items, final MapEntryTransform<String> transform) {
        return new TimeSeriesMapBinding(items, transform);
    }
}
