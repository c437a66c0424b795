/*
 * Keeps one XYChart series of (x, y) points in step with an observable map of rows, sorted by
 * ascending Long x with at most one point per x. The constructor loads the current rows, then
 * listens to the map. Each point's y value is watched by an XListener; a change sets y on the
 * existing point, or removes and re-adds it. computeValue always returns the same series list,
 * whose contents change in place.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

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

class PointSeriesMapBinding extends ObjectBinding<ObservableList<XYChart.Series<Long, Number>>> {
    private final ObjectProperty<ObservableList<XYChart.Series<Long, Number>>> dataProperty;
    private final ObservableList<XYChart.Data<Long, Number>> dataPoints;
    private final Map<Long, XListener> listenerMap = new HashMap<>();
    
    PointSeriesMapBinding(ObservableMapValue<Long, DXRow<Long>> table, MapEntryTransform<Long> transform) {
        this.dataProperty = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        
        final XYChart.Series<Long, Number> series = new XYChart.Series<>();
        dataPoints = series.getData();
        dataProperty.get().add(series);
        
        for (DXRow<Long> row : table.get().values())
            onPointAdded(transform.getKey(row), transform.getValue(row));
        table.get().addListener((MapChangeListener<Long, DXRow<Long>>) change -> {
            // Removal is handled before addition so that replacing a row with the same x first
            // drops the old point; otherwise the duplicate check would reject the new one.
            if (change.wasRemoved()) {
                onPointRemoved(transform.getKey(change.getValueRemoved()));
            }
            if (change.wasAdded()) {
                final DXRow<Long> row = change.getValueAdded();
                onPointAdded(transform.getKey(row), transform.getValue(row));
            }
        });
    }
    
    @Override
    protected ObservableList<XYChart.Series<Long, Number>> computeValue() {
        return dataProperty.get();
    }
    
    private void onPointAdded(Long key, ObservableValue<? extends Number> value) {
        final XYChart.Data<Long, Number> data = new XYChart.Data<Long, Number>(key, value.getValue());
        
        listenForSequence(key, value);
        
        // The insertion index is the first point with x at or above the key, so an equal x sits
        // exactly there: with xs [10, 20, 30], key 20 gives index 1 and is rejected as a
        // duplicate, while key 25 gives index 2 and is inserted.
        final int insertionIndex = this.findInsertionIndex(key);

        if (insertionIndex < this.dataPoints.size() && dataPoints.get(insertionIndex).getXValue().longValue() == key.longValue()) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "duplicate map entry detected for {0}", key);
            return;
        }
        
        this.dataPoints.add(insertionIndex, data);
    }
    
    /**
     * Unknown keys change nothing; otherwise the listener and the point are both dropped.
     */
    private void onPointRemoved(Long key) {
        final int pointIndex = this.findIndex(key);
        
        if (pointIndex >= 0) {
            this.unlistenForSequence(key);
            
            this.dataPoints.remove(pointIndex);
        }
    }
    
    /**
     * Because x never changes, the order stays valid and y is set in place; a point at index 0, or
     * one not found, goes through remove and re-add instead, which reads the current value again.
     */
    private void onValueChanged(Long key, ObservableValue<? extends Number> value) {
        final int pointIndex = this.findIndex(key);

        boolean updated = false;
        
        if (pointIndex > 0) {
            this.dataPoints.get(pointIndex).setYValue(value.getValue());
            updated = true;
        }
        
        if (!updated) {
            onPointRemoved(key);
            onPointAdded(key, value);
        }
    }
    
    private int findInsertionIndex(Long newKey) {
        int index = 0;
        
        for (XYChart.Data<Long, Number> data : this.dataPoints) {
            if (data.getXValue() >= newKey) {
                break;
            }
            
            index ++;
        }
        
        return index;
    }
    
    private int findIndex(Long key) {
        int result = -1;
        int index = 0;
        
        for (XYChart.Data<Long, Number> data : this.dataPoints) {
            // Compares longValue because == on two Long objects compares identity, not value.
            if (data.getXValue().longValue() == key.longValue()) {
                result = index;
                break;
            }
            
            index ++;
        }
        
        return result;
    }
    
    private void listenForSequence(Long key, ObservableValue<? extends Number> value) {
        final XListener listener = new XListener(key, value);
        listenerMap.put(key, listener);
        listener.listen();
    }
    
    /**
     * Takes a Number, but the map is keyed by Long, so only Long keys match.
     */
    private void unlistenForSequence(Number id) {
        final XListener listener = listenerMap.remove(id);
        
        if (listener != null) {
            listener.unlisten();
        }
    }
        
    private class XListener implements ChangeListener<Number> {
        private final Long x;
        private final ObservableValue<? extends Number> valueObject;
        
        XListener(Long x, ObservableValue<? extends Number> valueObject) {
            this.x = x;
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
            // The event values are ignored; y is read again from the observed value.
            onValueChanged(this.x, this.valueObject);            
        }
    }
}
