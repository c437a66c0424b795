/*
 * Runs its SQL through getDBUtil().executeReturnMap and returns the column values keyed by name,
 * each stripped of any prefix up to and including the first dot.
 */
package oracle.dbtools.raptor.dba.navigator.actions.dbagraphics;

import java.util.HashMap;
import java.util.Map;

public abstract class FxSingleRowQuery<T> extends FxQuery<Map<String, Object>, T> {
    
    private String sql;
    
    public FxSingleRowQuery(String sql, String fqConnectionName) {
        super(fqConnectionName);
        assert sql != null;
        this.sql = sql;
    }
        
    @Override
    protected Map<String, Object> executeQueryImpl() {
        Map<String, Object> rawValues = getDBUtil().executeReturnMap(sql, null);
        Map<String, Object> values = new HashMap<String, Object>();
        
        for (String colName : rawValues.keySet()) {
            Object value = rawValues.get(colName);
            // For example, "S.CPU" becomes "CPU". Without a dot, indexOf gives -1 and the name is
            // kept whole. Two columns that strip to the same name keep only one value.
            String targetName = colName.substring(colName.indexOf('.') + 1);
            values.put(targetName, value);
        }
        
        return values;
    }
}
