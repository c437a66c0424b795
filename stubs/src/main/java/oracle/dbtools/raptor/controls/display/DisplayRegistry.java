/* Stand-in for the host's registry of display types, by name. */
package oracle.dbtools.raptor.controls.display;

import java.util.HashMap;
import java.util.Map;

public final class DisplayRegistry {
    private static final Map<String, Class<? extends IDisplay>> s_displays = new HashMap<>();

    private DisplayRegistry() {
    }

    public static synchronized void registerDisplay(String name, Class<? extends IDisplay> displayClass, Object icon,
                                                    boolean inMenu, boolean isDefault) {
        s_displays.put(name, displayClass);
    }

    /** A new display of the registered type, or null when none is registered under the name. */
    public static synchronized IDisplay createDisplay(String name) {
        Class<? extends IDisplay> c = s_displays.get(name);
        if (c == null) {
            return null;
        }
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
