/* Stand-in for the host's go-to-definition: each navigator that can show URLs registers a handler. */
package oracle.dbtools.parser.plsql;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

public final class IdentifierDefinitionLookup {
    private static final List<BiPredicate<URL, Boolean>> s_handlers = new CopyOnWriteArrayList<>();

    private IdentifierDefinitionLookup() {
    }

    public static void addHandler(BiPredicate<URL, Boolean> handler) {
        s_handlers.add(handler);
    }

    /** Shows the object of the URL; false when no navigator knows it. */
    public static boolean goTo(URL url, boolean edit) {
        for (BiPredicate<URL, Boolean> h : s_handlers) {
            if (h.test(url, edit)) {
                return true;
            }
        }
        return false;
    }
}
