/*
 * Opens a report viewer on the table row behind a context menu. The row's SQL id, child number and
 * instance id are passed as report attributes for the context's connection.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dbinstance;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.dbtools.raptor.service.report.ReportViewer;
import oracle.ide.model.SingletonProvider;

public class SqlDetailsAction extends AbstractDBAAction {

    @Override
    public Boolean call(NamedValues args) {
        TableCell<DXRow, ?> cell = getMenuData(args);
        if (cell != null) {
            // Each of the three columns is copied only when the row has it, under an uppercase
            // key, so attrs may hold zero to three entries. A present value that is null is still
            // stored, since HashMap accepts null values.
            Map<String, Object> attrs = new HashMap<>();
            DXRow row = cell.getTableView().getItems().get(cell.getIndex());
            ObservableValue<String> sqlIdValue = row.get("SqlId", String.class);
            if (sqlIdValue != null) {
                attrs.put("SQL_ID", sqlIdValue.getValue());
            }
            ObservableValue<Long> chldNumValue = row.get("ChildNumber", Long.class);
            if (chldNumValue != null) {
                attrs.put("CHILD_NUMBER", chldNumValue.getValue());
            }
            ObservableValue<Long> instIdValue = row.get("InstId", Long.class);
            if (instIdValue != null) {
                attrs.put("INST_ID", instIdValue.getValue());
            }
            // Without a ReportViewer singleton, or without a menu cell, nothing is shown, and call
            // returns true regardless.
            ReportViewer reportViewer = (ReportViewer)SingletonProvider.find(ReportViewer.class);
            if (reportViewer != null) {
                reportViewer.show(getContext().getConnectionName(), "1c67b67c-011c-1000-8009-8d9050869c8b", attrs);
            }
        }
        return true;
    }
}
