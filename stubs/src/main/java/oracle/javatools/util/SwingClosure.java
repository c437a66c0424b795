/* Stand-in for the IDE's work that must run on the event thread: run() waits for runImpl() there. */
package oracle.javatools.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class SwingClosure {
    protected abstract void runImpl() throws Exception;

    public void run() throws ClosureException {
        Runnable r = () -> {
            try {
                runImpl();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (InvocationTargetException | RuntimeException e) {
            throw new ClosureException(e.getCause() != null ? e.getCause() : e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ClosureException(e);
        }
    }
}
