/*
 * Resets the shard console's replicaSet variable in the context namespace, so anything observing
 * that integer sees the reset value. call always returns true.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.metrics.panel.VarIntegerDataObject;

public class ClearReplicaSetAction extends AbstractDBAAction {
    @Override
    public Boolean call(NamedValues args) {
        // -1 acts as a reset
        ((VarIntegerDataObject)getContext().getNamespace().get("replicaSet")).getObservable().setValue(-1);
        return true;
    }
}
