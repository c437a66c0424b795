/*
 * Query settings whose queries bind a map of named JavaFX properties, creating an
 * FxObservableValueMapQuery for each connection and pausing it while the view is hidden.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.Map;

import javafx.beans.property.Property;

public class FxObservableValueMapQueryInfo extends
                                          FxQueryInfo<FxObservableValueMapQuery, Map<String, Property<?>>> {

    FxObservableValueMapQueryInfo(String sql, long updateInterval,
                                  Map<String, Property<?>> target) {
        super(sql, updateInterval, target);
        // The flag is only stored here; FxQueryInfo passes it to each query it creates later.
        pauseWhenViewDeactivated(true);
    }

    @Override
    protected FxObservableValueMapQuery createFxQuery(String fqConnectionName, String sql) {
        return new FxObservableValueMapQuery(sql, fqConnectionName);
    }

}
