/*
 * Turns a table cell taken from the action's menu data into a report request. It reads four
 * columns of that cell's row into a parameter map and shows a fixed report on the current
 * connection.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.sqlmonitor;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

public class XPlanAction extends AbstractDBAAction {

	@Override
	public Boolean call(NamedValues parameters) {
		TableCell cell = (TableCell) getMenuData(parameters);
		if(cell!=null){
			Map<String, Object> param = new HashMap<>();
			TableView<DXRow> tableView = (TableView<DXRow>) cell.getTableView();
			// The row is found by the cell's index into the table's items, so the index must fall
			// within the current item list.
			DXRow dxRow = tableView.getItems().get(cell.getIndex());
			ObservableValue<String> sqlID = dxRow.get("SqlId", String.class);
			// A column that the row lacks is left out of the map rather than stored as null.
			if(sqlID!=null){
				param.put("SQL_ID", sqlID.getValue());
			}
			ObservableValue<String> childAddress = dxRow.get("SqlChildAddress", String.class);
			if(childAddress!=null){
				param.put("CHILD_ADDRESS", childAddress.getValue());
			}
			ObservableValue<Long> instID = dxRow.get("InstId", Long.class);
			if(instID!=null){
				param.put("INST_ID", instID.getValue());
			}
			ObservableValue<Long> planHash = dxRow.get("SqlPlanHashValue", Long.class);
			if(planHash!=null){
				param.put("PLAN_HASH_VALUE", planHash.getValue());
			}
			ReportViewer report = SingletonProvider.find(ReportViewer.class);
			// If no viewer is registered, nothing is shown.
			if(report!=null){
				report.show(getContext().getConnectionName(), "1c67b67c-011c-1000-8009-8d9050869c8c", param);
				return true;
			}
		}
		
		// Returns true even when the cell was null or no report was shown.
		return true;
	}

}
