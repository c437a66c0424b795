/* Stand-in for the IDE's wait cursor: shows the busy cursor on the main window. */
package oracle.ide.controls;

import java.awt.Cursor;

import javax.swing.JFrame;

import oracle.ide.Ide;

public class WaitCursor {
    public void show() {
        JFrame frame = Ide.getMainWindow();
        if (frame != null) {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void hide() {
        JFrame frame = Ide.getMainWindow();
        if (frame != null) {
            frame.setCursor(Cursor.getDefaultCursor());
        }
    }
}
