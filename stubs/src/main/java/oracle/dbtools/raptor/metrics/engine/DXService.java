/* Stand-in for the host metrics engine's service: the data sources asked to stay alive. */
package oracle.dbtools.raptor.metrics.engine;

import java.util.HashMap;
import java.util.Map;

public final class DXService {
    private static final Map<String, Object> s_keepAlive = new HashMap<>();

    private DXService() {
    }

    public static synchronized void requestSourceKeepAlive(String id, Object owner) {
        s_keepAlive.put(id, owner);
    }
}
