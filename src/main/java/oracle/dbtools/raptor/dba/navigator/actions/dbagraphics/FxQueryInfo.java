/*
 * Holds what is needed to build a query for one target: SQL or where to load it, the update
 * interval, and the pause and view-active flags. Each connection change drops the current FxQuery
 * and builds a fresh one from these settings.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.javatools.util.ModelUtil;

public abstract class FxQueryInfo<Q extends FxQuery, T> {

    private Q query;
    private T target;
    private String sql;

    /**
     * Package-private; sql may be null or empty, in which case it is loaded later from xmlFile and
     * queryId.
     */
    FxQueryInfo(String sql, long updateInterval, T target) {
        this.sql = sql;
        this.updateInterval = updateInterval;
        this.target = target;
    }

    /**
     * Releases the current query and, for a non-empty connection name, creates and binds a new one.
     */
    public void setFqConnectionName(String fqConnectionName) {
        // The timer is cancelled before unbinding so no scheduled update runs on a query that is
        // being dropped.
        if (null != query) {
            query.setUpdateInterval(0);
            query.unbind(target);
            query = null;
        }
        if (ModelUtil.hasLength(fqConnectionName)) {
            // Order matters: bind runs the query once, then the timer starts, then the view state
            // can cancel it. With an interval of 2500, pausing on and viewActive still false, the
            // task scheduled at setUpdateInterval is cancelled by setViewActive, so the query
            // waits until the view is shown.
            query = createFxQuery(fqConnectionName, getSql(fqConnectionName));
            initFxQuery(query);
            query.bind(target);
            query.setUpdateInterval(updateInterval);
            query.setPauseWhenViewDeactivated(pauseWhenViewDeactivated);
            query.setViewActive(viewActive);
        }
    }

    /**
     * Hook for subclasses, called before binding so settings apply to the first query.
     */
    protected void initFxQuery(Q pfxQuery) {
    }

    /**
     * Overwritten by the constructor; the value only matters if that were skipped.
     */
    private long updateInterval = 2500;
    private boolean viewActive;
    protected String xmlFile;
    protected ClassLoader classLoader;
    protected String queryId;
    private boolean pauseWhenViewDeactivated;

    protected abstract Q createFxQuery(String fqConnectionName, String sql);

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        if (null != query) {
            query.setUpdateInterval(updateInterval);
        }
    }

    public void setViewActive(boolean viewActive) {
        this.viewActive = viewActive;
        if (null != query) {
            query.setViewActive(viewActive);
        }
    }

    public void update() {
        if (null != query) {
            query.update();
        }
    }

    /**
     * Fluent setters that only store values; they must be called before setFqConnectionName,
     * because the values are read only when a query is created.
     */
    public FxQueryInfo<? extends FxQuery, T> xmlFile(String xmlFile) {
        this.xmlFile = xmlFile;
        return this;
    }

    public FxQueryInfo<? extends FxQuery, T> classLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
        return this;
    }

    public FxQueryInfo<? extends FxQuery, T> queryId(String queryId) {
        this.queryId = queryId;
        return this;
    }

    public FxQueryInfo<? extends FxQuery, T> pauseWhenViewDeactivated(boolean pauseWhenViewDeactivated) {
        this.pauseWhenViewDeactivated = pauseWhenViewDeactivated;
        return this;
    }

    /**
     * The loaded SQL is cached, so the first connection's name chooses it for all later
     * connections. An empty result is not cached and is looked up again.
     */
    protected String getSql(String fqConnectionName) {
        if (!ModelUtil.hasLength(sql)) {
            assert classLoader != null;
            assert ModelUtil.hasLength(xmlFile);
            assert ModelUtil.hasLength(queryId);
            assert ModelUtil.hasLength(fqConnectionName);
            sql = getQuery(xmlFile, classLoader, queryId, fqConnectionName);
        }
        return sql;
    }

    private String getQuery(String xmlFile, ClassLoader classLoader, String queryId,
                            String fqConnectionName) {
        // Stays empty when the XML has no query for this id and connection.
        String sql = "";
        QueryXMLSupport support =
            QueryXMLSupport.getQueryXMLSupport(new MetaResource(classLoader, xmlFile));
        Query query = support.getQuery(queryId, fqConnectionName);
        if (null != query) {
            sql = query.getSql();
        }
        return sql;
    }

}
