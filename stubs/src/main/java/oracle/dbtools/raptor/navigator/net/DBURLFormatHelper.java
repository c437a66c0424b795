/* Stand-in for the host's registry of database URL format helpers, by URL protocol. */
package oracle.dbtools.raptor.navigator.net;

import java.util.HashMap;
import java.util.Map;

public abstract class DBURLFormatHelper {
    private static final Map<String, DBURLFormatHelper> s_helpers = new HashMap<>();

    public static synchronized void registerFormatHelper(String protocol, DBURLFormatHelper helper) {
        s_helpers.put(protocol, helper);
    }

    public static synchronized DBURLFormatHelper getHelper(String protocol) {
        return s_helpers.get(protocol);
    }
}
