/* Stand-in for the host's task that queries a connection: a background task that names its connection and query. */
package oracle.dbtools.raptor.backgroundTask.utils;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;

public abstract class DatabaseQueryTask<T> extends RaptorTask<T> {
    public DatabaseQueryTask(String name, IRaptorTaskRunMode mode, boolean cancellable, boolean pausable) {
        super(name, cancellable, mode);
    }

    public abstract String getQuery();

    public abstract String getConnectionName();
}
