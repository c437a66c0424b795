/*
 * Template controller for a shard panel. It writes this panel's replica set number into the
 * replicaSet data object, and clearReplicaSet resets that value to -1.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.shardconsole;

import oracle.dbtools.raptor.metrics.panel.TemplateObject;
import oracle.dbtools.raptor.metrics.panel.VarIntegerDataObject;

public class ShardPanelController implements TemplateObject {
	
	public VarIntegerDataObject replicaSet;
	public long thisReplicaSet;
	
	public ShardPanelController() {
		init();
	}
	
	public void setReplicaSet() {
		replicaSet.valueProperty().setValue(thisReplicaSet);
	}
	
	public void clearReplicaSet() {
		replicaSet.valueProperty().setValue(-1);
	}
}
