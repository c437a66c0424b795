/* Stand-in for the IDE's static services: command ids, the main window, the wait cursor. */
package oracle.ide;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import oracle.ide.controls.WaitCursor;

public final class Ide {
    /** Host command: refresh the selected node. */
    public static final int REFRESH_CMD_ID = 51;

    private static final Map<String, Integer> s_ids = new HashMap<>();
    private static final Map<Integer, String> s_names = new HashMap<>();
    private static int s_next = 1000;
    private static volatile boolean s_quitting;
    private static JFrame s_mainWindow;
    private static final WaitCursor s_waitCursor = new WaitCursor();

    static {
        s_ids.put("View.REFRESH", REFRESH_CMD_ID);
        s_names.put(REFRESH_CMD_ID, "View.REFRESH");
    }

    private Ide() {
    }

    public static synchronized int findOrCreateCmdID(String name) {
        Integer id = s_ids.get(name);
        if (id == null) {
            id = s_next++;
            s_ids.put(name, id);
            s_names.put(id, name);
        }
        return id;
    }

    public static synchronized String findCmdName(int id) {
        return s_names.get(id);
    }

    public static boolean isQuitting() {
        return s_quitting;
    }

    static void setQuitting(boolean quitting) {
        s_quitting = quitting;
    }

    public static synchronized JFrame getMainWindow() {
        return s_mainWindow;
    }

    /** The user's home directory. */
    public static String getTrueUserHomeDirectory() {
        return System.getProperty("user.home");
    }

    static synchronized void setMainWindow(JFrame frame) {
        s_mainWindow = frame;
    }

    public static WaitCursor getWaitCursor() {
        return s_waitCursor;
    }
}
