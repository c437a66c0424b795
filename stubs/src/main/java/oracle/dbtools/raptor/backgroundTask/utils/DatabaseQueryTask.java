/* Stand-in for the host's background task that runs a query on a connection: its result is waited for. */
package oracle.dbtools.raptor.backgroundTask.utils;

import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public abstract class DatabaseQueryTask<T> extends RaptorTask<T> {
    public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean cancellable, boolean pausable) {
        super(name, cancellable, mode);
    }

    /** Waits until the task has ended: its result, or the failure of its work. */
    @Override
    public T getResult() {
        try {
            return get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
