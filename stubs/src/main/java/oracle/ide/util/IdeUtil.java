/* Stand-in for the IDE's utilities. */
package oracle.ide.util;

import java.awt.Window;

public final class IdeUtil {
    private IdeUtil() {
    }

    public static String getIdeEncoding() {
        // Fixed here; the IDE returns its configured encoding.
        return "UTF-8";
    }

    public static void centerWindow(Window window) {
        window.setLocationRelativeTo(window.getOwner());
    }

    public static void centerWindow(Window parent, Window window) {
        window.setLocationRelativeTo(parent);
    }
}
