/*
 * Mouse handlers that copy the replica set of the element under the mouse, taken from
 * "thisReplicaSet", into the shared IntegerVar "replicaSet", or reset it to -1.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import javafx.fxml.FXML;
import javafx.scene.input.MouseEvent;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAController;
import oracle.dbtools.raptor.metrics.dataobject.IntegerVar;

public class ShardConsoleController extends AbstractDBAController {
    @FXML
    public void setReplicaSet(MouseEvent event){
        // The cast and unboxing fail if the entry is missing or is not a Long.
        long replicaSet = (Long) getContext().getNamespace().get("thisReplicaSet");
        ((IntegerVar) getContext().getNamespace().get("replicaSet")).setValue(replicaSet);
    }

    @FXML
    public void clearReplicaSet(MouseEvent event){
        ((IntegerVar) getContext().getNamespace().get("replicaSet")).setValue(-1L);
    }
}
