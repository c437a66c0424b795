/*
 * Binds a map of JavaFX properties to the named values of a query result. For each target key it
 * keeps one read-only wrapper property in a shared map and binds the target property to it. Each
 * later result is then written into every wrapper by key, so the bound properties follow. Wrappers
 * are created and written under JavaFX-thread assertions, so binding and updates must run on the
 * JavaFX thread.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;

public class FxObservableValueMapQuery extends FxSingleRowQuery<Map<String, Property<?>>> {

    public FxObservableValueMapQuery(String sql, String fqConnectionName) {
        super(sql, fqConnectionName);
    }

    /**
     * Because getObservableValueMap first creates a wrapper for every target key, every key gets
     * bound and bindCount equals the target size. An empty target returns false, so FxQuery.bind
     * does not add it to its targets.
     */
    @Override
    protected boolean bindImpl(Map<String, Object> data, Map<String, Property<?>> target) {
        int bindCount = 0;

        Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap(data, target);

        for (String key : target.keySet()) {
            Property<?> property = target.get(key);
            ObservableValue<?> observableValue = observableValueMap.get(key);
            if (null != observableValue) {
                bind(property, observableValue);
                bindCount++;
            }
        }

        // The first result is written at once, so the properties hold values before the first
        // scheduled update.
        if (0 < bindCount) {
            updateObservableValuesImpl(data);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean unbindImpl(Map<String, Property<?>> target) {
        int unbindCount = 0;

        // Wrappers stay in the shared map after unbinding, so later updates still write to them,
        // and a key that another target also uses keeps working.
        Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap();

        for (String key : target.keySet()) {
            Property<?> property = target.get(key);
            ObservableValue<?> observableValue = observableValueMap.get(key);
            if (null != observableValue) {
                property.unbind();
                unbindCount++;
            }
        }

        return 0 < unbindCount;
    }

    @Override
    protected void updateObservableValuesImpl(Map<String, Object> data) {
        updateObservableValueMap(data);
    }

    /**
     * Keys are shared across targets: when two targets use the same key, the wrapper type comes
     * from the first target's property. For example, {"cpu": DoubleProperty} gets a
     * ReadOnlyDoubleWrapper.
     */
    private Map<String, ObservableValue<?>> getObservableValueMap(Map<String, Object> data,
                                                                  Map<String, Property<?>> target) {
        Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap();
        for (String key : target.keySet()) {
            Property<?> property = target.get(key);
            ObservableValue<?> observableValue = observableValueMap.get(key);
            if (null == observableValue) {
                observableValue = createObservableValueFor(property);
                observableValueMap.put(key, observableValue);
            }
        }
        return observableValueMap;
    }

    private void updateObservableValueMap(Map<String, Object> data) {
        assert Platform.isFxApplicationThread();
        assert null != data;
        Map<String, ObservableValue<?>> observableValueMap = getObservableValueMap();
        // A key missing from data yields null, so a boolean wrapper becomes false, a string
        // wrapper becomes null and a number wrapper gets setValue(null). With data {"cpu": 42}, a
        // double wrapper under "cpu" becomes 42.0.
        for (String key : observableValueMap.keySet()) {
            setObservableValue(observableValueMap.get(key), data.get(key));
        }
    }

    private Map<String, ObservableValue<?>> getObservableValueMap() {
        return observableValueMap;
    }

    /**
     * Plain HashMap: it is read and written on the JavaFX thread only, as the assertions in its
     * callers require.
     */
    private Map<String, ObservableValue<?>> observableValueMap = new HashMap<String, ObservableValue<?>>();

}
