/*
 * Saves the SQL text of the table row behind a context menu as a report for the context's
 * connection, using the SaveAsReport service.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dbinstance;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.service.report.SaveAsReport;
import oracle.ide.model.SingletonProvider;

public class SaveAsReportAction extends AbstractDBAAction {

    @Override
    public Boolean call(NamedValues args) {
        // If no SaveAsReport singleton is registered, nothing happens at all, not even the warning
        // below.
        SaveAsReport saveAsReport = (SaveAsReport)SingletonProvider.find(SaveAsReport.class);
        if (saveAsReport != null) {
            String sql = null;
            TableCell<DXRow, ?> cell = getMenuData(args);
            if (cell != null) {
                DXRow row = cell.getTableView().getItems().get(cell.getIndex());
                // A missing menu cell, or a row without a "Sql" value, leaves sql null.
                ObservableValue<String> sqlValue = row.get("Sql", String.class);
                if (sqlValue != null) {
                    sql = sqlValue.getValue();
                }
            }
            // Null sql produces only a warning log, and call returns true on every path.
            if (sql != null) {
                saveAsReport.save(getContext().getConnectionName(), sql);
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to retrieve sql from table");
            }
        }
        return true;
    }
}
