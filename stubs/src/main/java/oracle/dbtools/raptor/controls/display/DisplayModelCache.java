/* Stand-in for the host's cache of the report definitions the reports tree has loaded, by id. */
package oracle.dbtools.raptor.controls.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DisplayModelCache {
    private static final Map<String, DisplayModel> s_models = new LinkedHashMap<>();

    private DisplayModelCache() {
    }

    public static synchronized void putDisplayModel(DisplayModel model) {
        s_models.put(model.getID(), model);
    }

    public static synchronized List<Object> getIds() {
        return new ArrayList<>(s_models.keySet());
    }

    public static synchronized DisplayModel getDisplayModel(String id) {
        return s_models.get(id);
    }
}
