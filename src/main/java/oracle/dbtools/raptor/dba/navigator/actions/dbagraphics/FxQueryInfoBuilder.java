/*
 * Collects query settings through chainable setters and assembles a query info object in build. A
 * subclass supplies createFxQueryInfo to construct the concrete info from the SQL, update interval
 * and binding map. initFxQueryInfo then copies the class loader, query id and XML file onto it;
 * subclasses extend that hook and call super first.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.HashMap;
import java.util.Map;

/**
 * Mechanism to gather and initialize all the information required to initialize an {@link FxQueryViewer}. This
 * includes both UI (i.e. Swing/FX) and Query (to do UI update) elements.
 *
 */
public abstract class FxQueryInfoBuilder<I extends FxQueryInfo, T> {
    
    /**
     * Maps a binding name to its target, and a repeated name replaces the earlier target. build
     * passes this same map instance on, not a copy.
     */
    protected Map<String, T> bindMap = new HashMap<String, T>();
    protected String sql;
    protected String xmlFile;
    protected ClassLoader classLoader;
    protected String queryId;
    protected long updateInterval = 2500;
    
    public FxQueryInfoBuilder<I, T> bind(String name, T target) {
        bindMap.put(name, target);
        return this;
    }
    
    public FxQueryInfoBuilder<I, T> sql(String sql) {
        this.sql = sql;
        return this;
    }
    
    /**
     * Sets the XML file name.
     */
    public FxQueryInfoBuilder<I, T> xmlFile(String xmlFile) {
        this.xmlFile = xmlFile;
        return this;
    }
    
    public FxQueryInfoBuilder<I, T> classLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
        return this;
    }
    
    public FxQueryInfoBuilder<I, T> queryId(String queryId) {
        this.queryId = queryId;
        return this;
    }
    
    public FxQueryInfoBuilder<I, T> updateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        return this;
    }
    
    protected abstract I createFxQueryInfo(String sql, long updateInterval, Map<String, T> bind);
    
    protected void initFxQueryInfo(I fqi) {
        fqi.classLoader(classLoader).queryId(queryId).xmlFile(xmlFile);
    }
    
    public I build() {
        // At least one bind call is required before building, though this is checked only when
        // assertions are enabled.
        assert bindMap.size() > 0;
        I fqi = createFxQueryInfo(sql, updateInterval, bindMap);
        initFxQueryInfo(fqi);
        return fqi;
    }

}
