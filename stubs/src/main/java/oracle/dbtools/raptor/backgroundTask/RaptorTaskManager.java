/* Stand-in for the host's task manager: runs each added task on a background thread. */
package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;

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

    /** Runs the task, shown by the viewers (GlassPaneTaskViewer) while it runs. */
    public void addTask(RaptorTask<?> task, List<?> viewers) {
        for (Object v : viewers) {
            if (v instanceof GlassPaneTaskViewer) {
                ((GlassPaneTaskViewer) v).show(task);
            }
        }
        addTask(task);
    }

    /** The number of tasks that have not ended yet. */
    public int getRunningCount() {
        return m_running.get();
    }
}
