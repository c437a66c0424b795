/*
 * Turns a map row into the key of a chart point and the observable number plotted with it.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.value.DXRow;

public abstract class MapEntryTransform<K> {  
    public abstract K getKey(DXRow<K> row);
    public abstract ObservableValue<Number> getValue(DXRow<K> row);
}
