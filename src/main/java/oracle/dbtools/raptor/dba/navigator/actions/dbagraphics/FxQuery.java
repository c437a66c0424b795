package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyFloatWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.util.Logger;
import oracle.javatools.util.ModelUtil;

/**
 * Base class for JDBC accessors.
 * Executes queries in a background task on demand or on a schedule.
 * Sets values from JDBC on ObservableValues for JavaFX binding on JavaFX thread.
 *
 * @param <S> data for setting on ObservableValues.
 * @param <T> for binding properties as ObservableValues.
 */
public abstract class FxQuery<S, T> {

    /**
     * A null or empty connection name leaves dbUtil null, so callers of getDBUtil must allow for
     * null.
     */
    public FxQuery(String fqConnectionName) {
        super();
        this.fqConnectionName = fqConnectionName;
        if (ModelUtil.hasLength(fqConnectionName)) {
            this.dbUtil = DBUtil.getInstance(fqConnectionName);
        } else {
            this.dbUtil = null;
        }
    }

    /**
     * Bind data from JDBC to the target wrapping with ObservableValues if necessary.
     *
     * @param data is references values to bind to ObservaleValues.
     * @param target is a collection of properties that use ObservableValues by binding.
     */
    protected abstract boolean bindImpl(S data, T target);

    /**
     * Implementation for executing a query in a background thread.
     * (The actual JDBC executes in a task but this method must be synchronous on return.)
     * Results are then applied to the observable values on the JavaFX thread.
     */
    protected abstract S executeQueryImpl();

    /**
     * Implementation updating observable values returned from executing the query.
     */
    protected abstract void updateObservableValuesImpl(S data);

    /**
     * Unbind a target from this query.
     */
    protected abstract boolean unbindImpl(T target);

    /**
     * Bind the target to this query.
     */
    public final void bind(T target) {
        // Runs the query synchronously first so bindImpl can load initial values. The target is
        // recorded only when something was bound. Failures are logged, not thrown.
        try {
            if (bindImpl(executeQuery(), target)) {
                getTargets().add(target);
            }
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }

    /**
     * Unbind the target from this query.
     */
    public final void unbind(T target) {
        try {
            // The target stays listed when unbindImpl reports nothing unbound.
            if (unbindImpl(target)) {
                getTargets().remove(target);
            }
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }

    /**
     * Interval in milliseconds between scheduled updates; 0 or less stops them.
     */
    public final void setUpdateInterval(long updateInterval) {
        try {
            this.updateInterval = updateInterval;
            // A positive interval restarts the timer, so the first run comes one full interval
            // later.
            if (0 < updateInterval) {
                scheduleTask();
            } else {
                cancelTask();
            }
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }

    /**
     * This updates the viewActive flag of a coresponding view for this query.
     * When this query is set to pauseWhenViewDeactivated it will either pause or resume accordingly.
     */
    public void setViewActive(boolean viewActive) {
        // Does nothing unless pausing is enabled. Resuming also needs a positive interval.
        if (isPauseWhenViewDeactivated()) {
            if (viewActive && 0 < getUpdateInterval()) {
                scheduleTask();
            } else {
                cancelTask();
            }
        }
    }

    /**
     * Updates on demand if any target is bound.
     */
    public final void update() {
        // Scheduled runs arrive here on the Timer thread. They are skipped while no target is
        // bound.
        if (isBound()) {
            updateImpl();
        }
    }

    /**
     * Executes query and calls updateObservableValuesImpl on JavaFX thread.
     */
    protected final void updateImpl() {
        try {
            // executeQuery blocks this thread until the background task returns.
            updateObservableValues(executeQuery());
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }
    }

    /**
     * Default implementation to bind any property in to any ObservableValue.
     */
    protected void bind(Property<?> property, ObservableValue<?> observableValue) {
        // The casts assume observableValue has the matching type, as createObservableValueFor
        // produces; a mismatch throws ClassCastException. Any other property is bound as an
        // ObjectProperty.
        if (property instanceof BooleanProperty) {
            BooleanProperty booleanProperty = (BooleanProperty) property;
            booleanProperty.bind((BooleanProperty) observableValue);
        } else if (property instanceof IntegerProperty) {
            IntegerProperty integerProperty = (IntegerProperty) property;
            integerProperty.bind((IntegerProperty) observableValue);
        } else if (property instanceof FloatProperty) {
            FloatProperty floatProperty = (FloatProperty) property;
            floatProperty.bind((FloatProperty) observableValue);
        } else if (property instanceof LongProperty) {
            LongProperty longProperty = (LongProperty) property;
            longProperty.bind((LongProperty) observableValue);
        } else if (property instanceof DoubleProperty) {
            DoubleProperty doubleProperty = (DoubleProperty) property;
            doubleProperty.bind((DoubleProperty) observableValue);
        } else if (property instanceof StringProperty) {
            StringProperty stringProperty = (StringProperty) property;
            stringProperty.bind((StringProperty) observableValue);
        } else {
            ObjectProperty objectProperty = (ObjectProperty) property;
            objectProperty.bind((ObjectProperty) observableValue);
        }
    }

    /**
     * Default implementation to create an ObservableValue to wrap any property.
     */
    protected ObservableValue<?> createObservableValueFor(Property<?> property) {
        // The wrappers are writable properties, so setObservableValue can set them while bound
        // properties only read. The object wrapper starts out holding the property itself.
        assert Platform.isFxApplicationThread();
        Object result = null;
        if (property instanceof BooleanProperty) {
            result = new ReadOnlyBooleanWrapper();
        } else if (property instanceof IntegerProperty) {
            result = new ReadOnlyIntegerWrapper();
        } else if (property instanceof FloatProperty) {
            result = new ReadOnlyFloatWrapper();
        } else if (property instanceof LongProperty) {
            result = new ReadOnlyLongWrapper();
        } else if (property instanceof DoubleProperty) {
            result = new ReadOnlyDoubleWrapper();
        } else if (property instanceof StringProperty) {
            result = new ReadOnlyStringWrapper();
        } else {
            result = new ReadOnlyObjectWrapper(property);
        }
        return (ObservableValue<?>) result;
    }

    /**
     * Implementation specifies how to set a value to any observable ObservableValue given its internal type.
     * Will parse to the correct value types using string and number parsing if necessary.
     */
    protected void setObservableValue(ObservableValue<?> observableValue, Object data) {
        assert Platform.isFxApplicationThread();
        // Number data is narrowed to the wrapper type. Other data is parsed from its string form,
        // and text that does not parse throws NumberFormatException.
        if (observableValue instanceof BooleanProperty) {
            // null gives false. "TRUE" gives true regardless of case, and "1" gives false.
            if (null != data) {
                ((BooleanProperty) observableValue).set(Boolean.parseBoolean(data.toString()));
            } else {
                ((BooleanProperty) observableValue).set(Boolean.FALSE);
            }
        } else if (observableValue instanceof FloatProperty) {
            if (data instanceof Number) {
                ((FloatProperty) observableValue).set(((Number) data).floatValue());
            } else {
                ((FloatProperty) observableValue).setValue(null == data ? null : Float.valueOf(data.toString()));
            }
        } else if (observableValue instanceof IntegerProperty) {
            // 12.7 as a Number becomes 12, "42" becomes 42, and "12.7" as text throws.
            if (data instanceof Number) {
                ((IntegerProperty) observableValue).set(((Number) data).intValue());
            } else {
                ((IntegerProperty) observableValue).setValue(null == data ? null : Integer.valueOf(data.toString()));
            }
        } else if (observableValue instanceof LongProperty) {
            if (data instanceof Number) {
                ((LongProperty) observableValue).set(((Number) data).longValue());
            } else {
                ((LongProperty) observableValue).setValue(null == data ? null : Long.valueOf(data.toString()));
            }
        } else if (observableValue instanceof DoubleProperty) {
            if (data instanceof Number) {
                ((DoubleProperty) observableValue).set(((Number) data).doubleValue());
            } else {
                ((DoubleProperty) observableValue).setValue(null == data ? null : Double.valueOf(data.toString()));
            }
        } else if (observableValue instanceof StringProperty) {
            ((StringProperty) observableValue).set(null == data ? null : data.toString());
        } else {
            ((ObjectProperty<Object>) observableValue).set(data);
        }
    }

    private final void updateObservableValues(final S data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateObservableValuesImpl(data);
            }
        };
        // On the JavaFX thread values apply at once. From the timer thread they are posted with
        // runLater and apply later.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    private final S executeQuery() {
        S result = null;

        // The SQL runs in executeQueryImpl from doWork, so the task's own query text stays empty.
        // The connection name is read through getFqConnectionName when the task asks for it.
        DatabaseQueryTask<S> task = new DatabaseQueryTask<S>("FxQuery",
                                                             IRaptorTaskRunMode.TASKVIEWER, false,
                                                             false) {
            public String getConnectionName() {
                return getFqConnectionName();
            }

            public String getQuery() {
                return "";
            }

            @Override
            protected S doWork() throws TaskException {
                return executeQueryImpl();
            }
        };

        RaptorTaskManager.getInstance().addTask(task);

        try {
            // Waits for the task result. A failure is logged and null is returned.
            result = task.getResult();
        } catch (Exception e) {
            Logger.severe(getClass(), e);
        }

        return result;
    }

    protected DBUtil getDBUtil() {
        return dbUtil;
    }

    protected String getFqConnectionName() {
        return fqConnectionName;
    }


    /**
     * Milliseconds. FxQueryInfo replaces it on every connect.
     */
    private long updateInterval = 5000l;
    private boolean pauseWhenViewDeactivated;
    private DBUtil dbUtil;
    private String fqConnectionName;
    private FxQueryTask task;

    protected long getUpdateInterval() {
        return updateInterval;
    }

    public void setPauseWhenViewDeactivated(boolean pauseWhenViewDeactivated) {
        this.pauseWhenViewDeactivated = pauseWhenViewDeactivated;
    }

    protected boolean isPauseWhenViewDeactivated() {
        return pauseWhenViewDeactivated;
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so the reference is dropped and
     * scheduleTask builds a new one.
     */
    private void cancelTask() {
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    private void scheduleTask() {
        // Keeps at most one scheduled task per query.
        cancelTask();
        task = new FxQueryTask(this);
        // The first run comes after updateInterval ms. Later runs are spaced updateInterval ms
        // apart.
        SCHEDULER.schedule(task, updateInterval, updateInterval);
    }

    /**
     * One Timer thread serves every FxQuery, so runs happen one at a time and a slow query delays
     * the others.
     */
    private static final Timer SCHEDULER = new Timer("FxQuery Scheduler");

    static class FxQueryTask extends TimerTask {
        private FxQuery<?, ?> query;

        public FxQueryTask(FxQuery<?, ?> query) {
            this.query = query;
        }

        @Override
        public void run() {
            query.update();
        }
    }

    /**
     * A target bound twice appears twice, and unbind removes one occurrence. isBound stays true
     * while any remain.
     */
    private List<T> targets = new ArrayList<T>();

    protected List<T> getTargets() {
        return targets;
    }

    private boolean isBound() {
        return !targets.isEmpty();
    }

}
