/*
 * Menu handlers for a table of DXRow rows: one saves the clicked row's SQL as a report, the other
 * opens a SQL details report for that row. Both take the table cell stored as user data on the
 * menu holding the item, then read the row at that cell's index.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dbinstance;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAController;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.dbtools.raptor.service.report.SaveAsReport;
import oracle.ide.model.SingletonProvider;

public class DBInstanceController extends AbstractDBAController {

    /**
     * Only consumes the event when no SaveAsReport service is registered; when the row has no Sql
     * value it logs a warning instead of saving.
     */
    public void saveAsReport(ActionEvent evt) {

        SaveAsReport saveAsReport = SingletonProvider.find(SaveAsReport.class);
        if (saveAsReport != null) {
            String sql = null;
            TableCell<DXRow, ?> cell = getMenuData(evt);
            if (cell != null) {
                TableView<DXRow> table = cell.getTableView();
                DXRow row = table.getItems().get(cell.getIndex());
                ObservableValue<String> sqlValue = row.get("Sql", String.class);
                if (sqlValue != null) {
                    sql = sqlValue.getValue();
                }
            }
            if (sql != null) {
                saveAsReport.save(getContext().getConnectionName(), sql);
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to retrieve sql from table");
            }
        }

        evt.consume();

    }

   /**
    * Each of SqlId, ChildNumber and InstId goes into the report parameters only when the row has
    * that column, so a missing column leaves its key absent; unlike saveAsReport, this handler
    * does not consume the event.
    */
   public void sqlDetails(ActionEvent evt) {

        TableCell<DXRow, ?> cell = getMenuData(evt);
        if (cell != null) {
            Map<String, Object> params = new HashMap<>();
            TableView<DXRow> table = cell.getTableView();
            DXRow row = table.getItems().get(cell.getIndex());
            ObservableValue<String> sqlIdValue = row.get("SqlId", String.class);
            if (sqlIdValue != null) {
                params.put("SQL_ID", sqlIdValue.getValue());
            }
            ObservableValue<Long> childNumberValue = row.get("ChildNumber", Long.class);
            if (childNumberValue != null) {
                params.put("CHILD_NUMBER", childNumberValue.getValue());
            }
            ObservableValue<Long> instIdValue = row.get("InstId", Long.class);
            if (instIdValue != null) {
                params.put("INST_ID", instIdValue.getValue());
            }
            ReportViewer viewer = SingletonProvider.find(ReportViewer.class);
            if (viewer != null) {
                // The report is named by a fixed id and runs on the context's connection.
                viewer.show(getContext().getConnectionName(), "1c67b67c-011c-1000-8009-8d9050869c8b", params);
            }
        }

    }

}
