/*
 * Menu action for the SQL monitor table. It gathers SQL identifying values from the row of the
 * cell behind the menu event and opens a report with them as binds.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.sqlmonitor;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAController;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

public class SQLMonitorController extends AbstractDBAController {

    public void xPlan(ActionEvent event){
        // If no cell comes with the event, nothing happens.
        TableCell tc = (TableCell)getMenuData(event);
        if (tc != null) {
            Map<String, Object> bind = new HashMap<>();
            
            TableView tableView = tc.getTableView();
            // The row is looked up by the cell's index among the table's current items.
            DXRow row = (DXRow) tableView.getItems().get(tc.getIndex());

            // Each column is optional. A column the row lacks leaves its bind key out of the map,
            // while a present column can still put a null value in.
            ObservableValue<String> sqlId = row.get("SqlId", String.class);
            if (sqlId != null){
                bind.put("SQL_ID", sqlId.getValue());
            }
            ObservableValue<String> childAddress = row.get("SqlChildAddress", String.class);
            if (childAddress != null) {
                bind.put("CHILD_ADDRESS", childAddress.getValue());
            }
            ObservableValue<Long> instId = row.get("InstId", Long.class);
            if (instId != null){
                bind.put("INST_ID", instId.getValue());
            }
            ObservableValue<Long> hashValue = row.get("SqlPlanHashValue", Long.class);
            if (hashValue != null) {
                bind.put("PLAN_HASH_VALUE", hashValue.getValue());
            }
            // If no ReportViewer can be found, no report opens.
            ReportViewer rv = (ReportViewer) SingletonProvider.find(ReportViewer.class);
            if (rv != null){
                // Passes the connection name, a fixed identifier string and the bind map gathered
                // above.
                rv.show(getContext().getConnectionName(),"1c67b67c-011c-1000-8009-8d9050869c8c",bind);
            }
        }
    }
}
