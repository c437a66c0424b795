/*
 * Keeps one XYChart series of (value, category) points in step with an observable map of rows,
 * sorted by ascending value, plus a list of category names at the same indices. The constructor
 * loads the rows present now and then listens to the map for adds, removals and replacements. Each
 * point's value is watched by a CategoryListener, so a change either updates the point in place or
 * moves it. computeValue always returns the same series list, whose contents change in place.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableMapValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

import oracle.dbtools.raptor.metrics.value.DXRow;

class CategorySeriesMapBinding extends ObjectBinding<ObservableList<XYChart.Series<Number, String>>> {
    /**
     * At every index it holds the category of the point at the same index in dataPoints; each add
     * and remove touches both lists at one index to keep that true.
     */
    private final ObservableList<String> categories;
    private final ObjectProperty<ObservableList<XYChart.Series<Number, String>>> dataProperty;
    private final ObservableList<XYChart.Data<Number, String>> dataPoints;
    private final Map<String, CategoryListener> listenerMap = new HashMap<>();
    
    CategorySeriesMapBinding(ObservableMapValue<String, DXRow<String>> table, ObservableList<String> categories, MapEntryTransform<String> transform) {
        this.categories = FXCollections.observableArrayList();
        // bindContent copies this list into the caller's list and keeps it following later
        // changes, so the caller sees the sorted category order.
        Bindings.bindContent(categories, this.categories);

        this.dataProperty = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        
        final XYChart.Series<Number, String> series = new XYChart.Series<>();
        dataPoints = series.getData();
        dataProperty.get().add(series);
        
        for (DXRow<String> row : table.get().values())
            onCategoryAdded(transform.getKey(row), transform.getValue(row));
        // A replacement arrives as one change with both flags set, so the old row's category is
        // removed before the new row is added.
        table.get().addListener((MapChangeListener<String, DXRow<String>>) change -> {
            if (change.wasAdded()) {
                if (change.wasRemoved()) {
                    onCategoryRemoved(transform.getKey(change.getValueRemoved()));
                }
                final DXRow<String> valueAdded = change.getValueAdded();
                onCategoryAdded(transform.getKey(valueAdded), transform.getValue(valueAdded));
            } else if (change.wasRemoved()) {
                onCategoryRemoved(transform.getKey(change.getValueRemoved()));
            }
        });
    }

    @Override
    protected ObservableList<XYChart.Series<Number, String>> computeValue() {
        return this.dataProperty.get();
    }

    private void onCategoryAdded(String category, ObservableValue<? extends Number> value) {
        // The X value is the number at this moment; later changes arrive through the listener
        // registered next.
        final XYChart.Data<Number, String> data = new XYChart.Data<Number, String>(value.getValue(), category);
        
        listenForCategory(category, value);
        
        // Equal values go after existing ones: with values [2, 5], a new 5 lands at index 2 and a
        // new 3 at index 1.
        final int insertionIndex = this.findInsertionIndex(value.getValue());        
        
        this.categories.add(insertionIndex, category);
        this.dataPoints.add(insertionIndex, data);
    }
    
    /**
     * Removes the first point with this category and its listener; an unknown category changes
     * nothing.
     */
    private void onCategoryRemoved(String category) {
        final int categoryIndex = this.findCategoryIndex(category);
        
        if (categoryIndex >= 0) {
            this.unlistenForCategory(category);
            
            this.dataPoints.remove(categoryIndex);
            this.categories.remove(categoryIndex);
        }
    }
    
    /**
     * With A=1, B=3, C=5 and B changing to 4, the insertion index is 2 and the point before it is
     * B, so its X is updated in place; if B changes to 6 the point before is C, so B is removed
     * and re-added at the end.
     */
    private void onCategoryValueChanged(String category, ObservableValue<? extends Number> value) {
        final int insertionIndex = this.findInsertionIndex(value.getValue());

        boolean updated = false;
        
        if (insertionIndex > 0) {
            final XYChart.Data<Number,String> data = this.dataPoints.get(insertionIndex - 1);
            
            if (data.getYValue().equals(category)) {
                data.setXValue(value.getValue());
                updated = true;
            }
        }
        
        if (!updated) {
            // The entry moved to a different position. Do a delete + insert.
            onCategoryRemoved(category);
            onCategoryAdded(category, value);
        }
    }
    
    /**
     * Returns the index of the first point whose value is strictly greater, or the list size when
     * there is none.
     */
    private int findInsertionIndex(Number newValue) {
        int index = 0;
        
        for (XYChart.Data<Number, String> data : this.dataPoints) {
            if (data.getXValue().doubleValue() > newValue.doubleValue()) {
                break;
            }
            
            index ++;
        }
        
        return index;
    }
    
    private int findCategoryIndex(String category) {
        int result = -1;
        int index = 0;
        
        for (XYChart.Data<Number, String> data : this.dataPoints) {
            if (data.getYValue().equals(category)) {
                result = index;
                break;
            }
            
            index ++;
        }
        
        return result;
    }
    
    private void listenForCategory(String category, ObservableValue<? extends Number> value) {
        final CategoryListener listener = new CategoryListener(category, value);
        listenerMap.put(category, listener);
        listener.listen();
    }
    
    private void unlistenForCategory(String category) {
        final CategoryListener listener = listenerMap.remove(category);
        if (listener != null) {
            listener.unlisten();
        }
    }
    
    private class CategoryListener implements ChangeListener<Number> {
        private final String category;
        private final ObservableValue<? extends Number> valueObject;
        
        CategoryListener(String category, ObservableValue<? extends Number> valueObject) {
            this.category = category;
            this.valueObject = valueObject;
        }

        void listen() {
            this.valueObject.addListener(this);
        }
        
        void unlisten() {
            this.valueObject.removeListener(this);
        }
        
        @Override
        public void changed(ObservableValue<? extends Number> ov, Number oldValue, Number newValue) {
            // The event values are ignored; the category's current value is read again from the
            // observed value.
            onCategoryValueChanged(this.category, this.valueObject);            
        }
    }
}
