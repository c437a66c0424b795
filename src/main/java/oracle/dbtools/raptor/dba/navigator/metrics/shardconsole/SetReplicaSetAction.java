/*
 * Copies the current row's thisReplicaSet value into the shared replicaSet variable that
 * ClearReplicaSetAction resets.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.metrics.panel.VarIntegerDataObject;

public class SetReplicaSetAction extends AbstractDBAAction {
    @Override
    public Boolean call(NamedValues args) {
        // thisReplicaSet is stored as a Long and is unboxed here before being set on the
        // observable.
        long replicaSet = (Long)getContext().getNamespace().get("thisReplicaSet");
        ((VarIntegerDataObject)getContext().getNamespace().get("replicaSet")).getObservable().setValue(replicaSet);
        return true;
    }
}
