/*
 * Stand-in for the host metrics framework's query data object: the rows of the engine's map metric at its path
 * (a query of the engine's source type, "sql" by default) on the page's connection, in the query's order. Each poll
 * that brings other rows than the last replaces the value, with updating true meanwhile.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.TemplateObject;

public class BoundMap implements TemplateObject {
    private final StringProperty m_connectionTypeName = new SimpleStringProperty(this, "connectionTypeName", "sql");
    private final StringProperty m_path = new SimpleStringProperty(this, "path");
    private final ReadOnlyListWrapper<DXRow> m_value = new ReadOnlyListWrapper<>(this, "value", FXCollections.observableArrayList());
    private final ReadOnlyBooleanWrapper m_updating = new ReadOnlyBooleanWrapper(this, "updating");
    private List<Map<String, Object>> m_rows;

    public BoundMap() {
        init(new InstanceListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onLoad(Context context) {
                context.getChannel().listen(DXIds.newId(getConnectionTypeName(), context.getConnectionName(), getPath()),
                                            (rows, time) -> update((List<Map<String, Object>>) rows));
            }
        });
    }

    private void update(List<Map<String, Object>> rows) {
        if (rows.equals(m_rows)) {
            return;
        }
        m_rows = rows;
        m_updating.set(true);
        List<DXRow> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            list.add(new DXRow(row));
        }
        m_value.setAll(list);
        m_updating.set(false);
    }

    public String getConnectionTypeName() {
        return m_connectionTypeName.get();
    }

    public void setConnectionTypeName(String name) {
        m_connectionTypeName.set(name);
    }

    public String getPath() {
        return m_path.get();
    }

    public void setPath(String path) {
        m_path.set(path);
    }

    public StringProperty pathProperty() {
        return m_path;
    }

    public ObservableList<DXRow> getValue() {
        return m_value.get();
    }

    public ReadOnlyListProperty<DXRow> valueProperty() {
        return m_value.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty updatingProperty() {
        return m_updating.getReadOnlyProperty();
    }
}
