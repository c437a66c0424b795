/* Stand-in for the host metrics framework's layout helper: the size a region lays its children out in. */
package oracle.dbtools.raptor.metrics.control;

import javafx.scene.layout.Region;

public class LayoutHelper {
    private final Region m_region;

    public LayoutHelper(Region region) {
        m_region = region;
    }

    public double width() {
        return m_region.getWidth();
    }

    public double height() {
        return m_region.getHeight();
    }
}
