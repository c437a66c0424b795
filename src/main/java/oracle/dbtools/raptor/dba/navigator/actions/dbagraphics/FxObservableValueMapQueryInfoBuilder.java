/*
 * Builder hook that produces FxObservableValueMapQueryInfo for a map of named properties; the
 * builder adds no state of its own.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.Map;

import javafx.beans.property.Property;

public class FxObservableValueMapQueryInfoBuilder extends
                                                  FxQueryInfoBuilder<FxObservableValueMapQueryInfo, Property<?>> {

    public static FxObservableValueMapQueryInfoBuilder create() {
        return new FxObservableValueMapQueryInfoBuilder();
    }

    /**
     * Passes the arguments straight to the package-private constructor, so every info built here
     * pauses its queries while the view is hidden.
     */
    @Override
    public FxObservableValueMapQueryInfo createFxQueryInfo(String sql, long updateInterval,
                                                           Map<String, Property<?>> target) {
        return new FxObservableValueMapQueryInfo(sql, updateInterval, target);
    }

}
