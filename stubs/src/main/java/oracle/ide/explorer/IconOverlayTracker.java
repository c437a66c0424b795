/* Stand-in for the IDE's icon overlay tracker: repaints the main window so changed icons show. */
package oracle.ide.explorer;

import javax.swing.JFrame;

import oracle.ide.Ide;
import oracle.ide.model.Element;

public class IconOverlayTracker {
    public void validateOverlay(Element element) {
    }

    public void repaintOverlays() {
        JFrame frame = Ide.getMainWindow();
        if (frame != null) {
            frame.repaint();
        }
    }
}
