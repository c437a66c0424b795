/*
 * Saves the SQL text of a clicked metrics table row as a report for the panel's connection. get()
 * takes the menu data for the event source as a table cell and reads the row's Sql column. It then
 * hands that text, with the context's connection name, to the SaveAsReport service.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dbinstance;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.dba.navigator.metrics.AbstractDBAAction;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.service.report.SaveAsReport;
import oracle.ide.model.SingletonProvider;

public class SaveSQLAsReport extends AbstractDBAAction {
    /**
     * Adds nothing to the inherited listener; the constructor passes an instance of it to init.
     */
    protected class Listener extends AbstractDBAAction.Listener {
        protected Listener() {
            super();
        }
    }

    public SaveSQLAsReport() {
        init(new Listener());
    }

    private final ObjectProperty<Object> eventSourceProperty = new SimpleObjectProperty<>(this, "eventSource");

    /**
     * eventSource property
     *
     * @return value of this SaveSQLAsReport's eventSource property
     */
    public Object getEventSource() {
        return eventSourceProperty.get();
    }

    /**
     * set value of eventSource property
     *
     * @param eventSource set this SaveSQLAsReport's eventSource property to value
     */
    public void setEventSource(Object eventSource) {
        eventSourceProperty.set(eventSource);
    }

    /**
     * eventSource property
     *
     * @return this SaveSQLAsReport's eventSource property for binding
     */
    public ObjectProperty<Object> eventSourceProperty() {
        return eventSourceProperty;
    }

    @Override
    public Boolean get() {
        // Without a registered SaveAsReport service the method does nothing, yet it still returns
        // true.
        SaveAsReport reportService = (SaveAsReport)SingletonProvider.find(SaveAsReport.class);

        if (reportService != null) {
            //Get the Sql
            String sqlText = null;

            // The row is found through the cell's index into its table's items; a null cell leaves
            // sqlText null and leads straight to the logged warning.
            TableCell<?, ?> cell = (TableCell<?, ?>)getMenuData(getEventSource());
            if (cell != null) {
                DXRow row = (DXRow)cell.getTableView().getItems().get(cell.getIndex());
                // A missing Sql column likewise leaves sqlText null, as does a null value, and
                // either case ends in the warning instead of a save.
                ObservableValue<String> sql = row.get("Sql", String.class);
                if (sql != null) {
                    sqlText = sql.getValue();
                }
            }

            if (sqlText != null) {
                reportService.save(ConnectionNameAttribute.get(getContext()), sqlText);
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to retrieve sql from table");
            }
        }

        return true;
    }
}
