/* Stand-in for the host's task manager: runs each added task on a background thread. */
package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RaptorTaskManager {
    private static final RaptorTaskManager INSTANCE = new RaptorTaskManager();
    private final AtomicInteger m_running = new AtomicInteger();
    private final ExecutorService m_executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RaptorTask");
        t.setDaemon(true);
        return t;
    });

    public static RaptorTaskManager getInstance() {
        return INSTANCE;
    }

    public void addTask(RaptorTask<?> task) {
        m_running.incrementAndGet();
        m_executor.execute(() -> {
            try {
                task.run();
                if (task.getException() != null) {
                    Logger.getLogger(RaptorTaskManager.class.getName()).log(Level.INFO, task.getName() + " failed",
                                                                            task.getException());
                }
            } finally {
                m_running.decrementAndGet();
            }
        });
    }

    /** The number of tasks that have not ended yet. */
    public int getRunningCount() {
        return m_running.get();
    }
}
