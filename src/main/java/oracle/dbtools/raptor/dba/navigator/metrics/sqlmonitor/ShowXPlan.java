/*
 * Action that opens a report for the table row that an event came from. The event source is held
 * in a JavaFX property that is set before get() runs. get() resolves the source to a table cell
 * and copies the row's SqlId, SqlChildAddress, InstId and SqlPlanHashValue values into a parameter
 * map. It then hands the map, with the connection name from the action context, to the IDE's
 * ReportViewer singleton.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.sqlmonitor;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

public class ShowXPlan extends AbstractDBAAction {

	public ShowXPlan() {
		init(new Listener());
	}

	protected class Listener extends AbstractDBAAction.Listener {

		protected Listener() {
			super();
		}
	}
	
	// ------------ Event Source -------------

	private final ObjectProperty<Object> eventSourceProperty = new SimpleObjectProperty<>(this, "eventSource");

	public Object getEventSource() {
		return eventSourceProperty.get();
	}

	public void setEventSource(Object value) {
		eventSourceProperty.set(value);
	}

	public ObjectProperty<Object> eventSourceProperty() {
		return eventSourceProperty;
	}

	// ------------------------------------------------

	@Override
	public Boolean get() {
		
		// getMenuData maps the stored event source to a cell. When that yields null nothing is
		// shown, but get() still returns true.
		TableCell cell = (TableCell) getMenuData(getEventSource());
		
		if (cell != null) {
			Map<String, Object> params = new HashMap<>();
			// The row is fetched by the cell's index in the table's current items, so the cell
			// must be attached to a table view when this runs.
			DXRow row=(DXRow)cell.getTableView().getItems().get(cell.getIndex());
			ObservableValue oro=row.get("SqlId",String.class);
			// A column is added to the map only when the row returns an observable for it, so
			// missing columns are simply left out.
			if(oro!=null){
				params.put("SQL_ID", oro.getValue()); //$NON-NLS-1$
			}
			oro=row.get("SqlChildAddress",String.class);
			if(oro!=null){
				params.put("CHILD_ADDRESS", oro.getValue()); //$NON-NLS-1$
			}
			oro=row.get("InstId",Long.class);
			if(oro!=null){
				params.put("INST_ID", oro.getValue()); //$NON-NLS-1$
			}
			oro=row.get("SqlPlanHashValue",Long.class);
			if(oro!=null){
				params.put("PLAN_HASH_VALUE", oro.getValue()); //$NON-NLS-1$
			}
			// If no ReportViewer is registered, the collected parameters are dropped without any
			// message.
			ReportViewer viewer = (ReportViewer) SingletonProvider.find(ReportViewer.class);
			if (viewer != null) {
				viewer.show(ConnectionNameAttribute.get(getContext()),"1c67b67c-011c-1000-8009-8d9050869c8c", params); //$NON-NLS-1$
			}
		}

		return true;
	}

}
