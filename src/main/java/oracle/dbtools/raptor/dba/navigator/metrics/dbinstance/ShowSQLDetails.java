/*
 * Opens a detail report for the SQL statement in a clicked metrics table row. get() turns the
 * event source's menu data into a table cell and copies the row's identifying columns into a
 * parameter map. It passes that map, with the context's connection name, to the ReportViewer
 * service under a fixed report identifier.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.dbinstance;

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

public class ShowSQLDetails extends AbstractDBAAction {
    /**
     * Adds nothing to the inherited listener; the constructor hands an instance of it to init.
     */
    protected class Listener extends AbstractDBAAction.Listener {
        protected Listener() {
            super();
        }
    }

    public ShowSQLDetails() {
        init(new Listener());
    }

    private final ObjectProperty<Object> eventSourceProperty = new SimpleObjectProperty<>(this, "eventSource");

    /**
     * eventSource property
     *
     * @return value of this ShowSQLDetails's eventSource property
     */
    public Object getEventSource() {
        return eventSourceProperty.get();
    }

    /**
     * set value of eventSource property
     *
     * @param eventSource set this ShowSQLDetails's eventSource property to value
     */
    public void setEventSource(Object eventSource) {
        eventSourceProperty.set(eventSource);
    }

    /**
     * eventSource property
     *
     * @return this ShowSQLDetails's eventSource property for binding
     */
    public ObjectProperty<Object> eventSourceProperty() {
        return eventSourceProperty;
    }

    @Override
    public Boolean get() {
        // A null cell ends the method at once, returning true without looking up the viewer.
        TableCell<?, ?> cell = (TableCell<?, ?>)getMenuData(getEventSource());
        if (cell != null) {
            //Get SQL display-related identifying fields
            Map<String, Object> dataMap = new HashMap<>();

            // Each column present in the row is copied under an upper-case key: SqlId to SQL_ID,
            // ChildNumber to CHILD_NUMBER, InstId to INST_ID. A missing column leaves its key out
            // of the map, so a row with only SqlId gives a one-entry map.
            DXRow row = (DXRow)cell.getTableView().getItems().get(cell.getIndex());
            ObservableValue<String> id = row.get("SqlId", String.class);
            if (id != null) {
                dataMap.put("SQL_ID", id.getValue());
            }
            ObservableValue<Long> childNumber = row.get("ChildNumber", Long.class);
            if (childNumber != null) {
                dataMap.put("CHILD_NUMBER", childNumber.getValue());
            }
            ObservableValue<Long> instId = row.get("InstId", Long.class);
            if (instId != null) {
                dataMap.put("INST_ID", instId.getValue());
            }

            // The viewer is looked up only after the map is built; if none is registered, nothing
            // is shown and the method still returns true.
            ReportViewer reportService = (ReportViewer)SingletonProvider.find(ReportViewer.class);
            if (reportService != null) {
                reportService.show(ConnectionNameAttribute.get(getContext()), "1c67b67c-011c-1000-8009-8d9050869c8b", dataMap);
            }
        }

        return true;
    }
}
