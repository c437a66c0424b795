/* Stand-in for the host's service base: runs work on a named connection in a background task. */
package oracle.dbtools.raptor.service.impl;

import java.sql.Connection;
import java.util.function.Consumer;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public abstract class AbstractService {
    protected void runTask(final String connName, final Consumer<Connection> work) {
        RaptorTaskManager.getInstance().addTask(new RaptorTask<Void>(connName, true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    work.accept(Connections.getInstance().getConnection(connName));
                } catch (DBException e) {
                    throw new TaskException(e);
                }
                return null;
            }
        });
    }
}
