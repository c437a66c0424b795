/* Stand-in for the IDE's exit command: runs the registered hooks when the IDE exits. */
package oracle.ide.cmd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExitCommand {
    private static final List<ShutdownHook> s_hooks = new CopyOnWriteArrayList<>();

    private ExitCommand() {
    }

    public static void addShutdownHook(ShutdownHook hook) {
        s_hooks.add(hook);
    }

    public static void removeShutdownHook(ShutdownHook hook) {
        s_hooks.remove(hook);
    }

    /** Runs every hook; false when one of them refuses. */
    public static boolean exit() {
        for (ShutdownHook h : s_hooks) {
            if (!h.canShutdown()) {
                return false;
            }
        }
        for (ShutdownHook h : s_hooks) {
            h.shutdown();
        }
        return true;
    }
}
