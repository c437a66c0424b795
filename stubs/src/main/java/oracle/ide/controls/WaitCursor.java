/* Stand-in for the IDE's wait cursor: shows the busy cursor on the main window. */
package oracle.ide.controls;

import java.awt.Cursor;

import javax.swing.JFrame;

import oracle.ide.Ide;

public class WaitCursor {
    public WaitCursor() {
    }

    /** A wait cursor for the main window (the window given is that one here). */
    public WaitCursor(java.awt.Component window) {
    }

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
