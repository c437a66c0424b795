/* Stand-in for the host's connection icon overlays: repaints the IDE when a connection's state changes. */
package oracle.dbtools.raptor.navigator;

import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;

public final class DatabaseOverlayClient {
    private static final IconOverlayTracker TRACKER = new IconOverlayTracker();

    private DatabaseOverlayClient() {
    }

    public static IconOverlayTracker getTracker() {
        return TRACKER;
    }

    public static void updateOverlay(Element element) {
        TRACKER.validateOverlay(element);
        TRACKER.repaintOverlays();
    }
}
