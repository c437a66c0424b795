/*
 * Keeps a list of TimeSeriesItem in step with an observable map of rows. Values already in the map
 * are added at construction, then a listener appends an item for each added value and removes one
 * for each removed value, matching on the key the transform derives. The binding's value is always
 * this same list, changed in place.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import javafx.beans.binding.ListBinding;
import javafx.beans.value.ObservableMapValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.control.TimeSeriesItem;
import oracle.dbtools.raptor.metrics.value.DXRow;

class TimeSeriesMapBinding extends ListBinding<TimeSeriesItem> {
	private final ObservableList<TimeSeriesItem> items = FXCollections.observableArrayList();

	TimeSeriesMapBinding(ObservableMapValue<String, DXRow<String>> map, final MapEntryTransform<String> transform) {
		for (DXRow<String> v : map.values())
			onAddEntry(transform.getKey(v), transform.getValue(v));
		map.addListener((MapChangeListener.Change<? extends String, ? extends DXRow<String>> change) -> {
			if (change.wasAdded()) {
				DXRow<String> v = change.getValueAdded();
				onAddEntry(transform.getKey(v), transform.getValue(v));
			}

			// A replaced entry reports both an add and a remove, and the add runs first. Removal
			// then drops the first item with the old key, so with an unchanged key the older item
			// goes and the new one stays at the end.
			if (change.wasRemoved())
				onRemoveEntry(transform.getKey(change.getValueRemoved()));
		});
	}

	@Override
	protected ObservableList<TimeSeriesItem> computeValue() {
		return items;
	}

	private void onAddEntry(String name, ObservableValue<Number> value) {
		items.add(new TimeSeriesItem(name, value));
	}

	private void onRemoveEntry(String name) {
		int i = 0;
		for (TimeSeriesItem item : items) {
			if (item.getSeriesName().equals(name)) {
				// Only the first matching name is removed, and breaking here stops iteration right
				// after the list is modified.
				items.remove(i);
				break;
			} else {
				i++;
			}
		}
	}
}
