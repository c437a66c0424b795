/*
 * Stand-in for the host's object action controller: it knows, for the object of a running action, how to
 * refresh the navigator after the action changed the database.
 */
package oracle.dbtools.raptor.controls.sqldialog;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.utils.DBObject;

public final class ObjectActionController {
    private static final Map<DBObject, Runnable> s_refresh = new WeakHashMap<>();

    private ObjectActionController() {
    }

    /** What an action's own dialog calls after it changed the database. */
    public interface ObjectActionPostProcess {
        void postProcess();
    }

    /** Registers the refresh of the navigator for the object (the host does this when it runs an action). */
    public static synchronized void setRefresh(DBObject dbObject, Runnable refresh) {
        s_refresh.put(dbObject, refresh);
    }

    public static synchronized ObjectActionPostProcess getPostProcessCallback(ObjectAction action, DBObject dbObject) {
        Runnable refresh = s_refresh.get(dbObject);
        return () -> {
            if (refresh != null) {
                refresh.run();
            }
        };
    }

    /** A task listener that runs the callback on the event thread once the task has finished. */
    public static IRaptorTaskListener getRaptorTaskListener(ObjectActionPostProcess callback) {
        return new IRaptorTaskListener() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                SwingUtilities.invokeLater(callback::postProcess);
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
            }
        };
    }
}
