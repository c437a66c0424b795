/*
 * Stand-in for the host metrics framework's grid view monitor: from the rows of its item (a query data object) a
 * subclass fills the column and row headers and makes the cell panels; once the item has updated, they go to its
 * grid view.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.GridViewControl;
import oracle.dbtools.raptor.metrics.dataobject.BoundMap;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.TemplateObject;

public abstract class AbstractGridViewMonitor implements TemplateObject {
    public static class Listener implements InstanceListener {
        private final AbstractGridViewMonitor m_monitor;

        public Listener(AbstractGridViewMonitor monitor) {
            m_monitor = monitor;
        }

        @Override
        public void onOpen(Context context) {
            m_monitor.getItem().updatingProperty().addListener((value, was, updating) -> {
                if (!updating) {
                    Platform.runLater(m_monitor::layoutGrid);
                }
            });
        }
    }

    private final ObjectProperty<BoundMap> m_item = new SimpleObjectProperty<>(this, "item");
    private final ObjectProperty<GridViewControl> m_gridView = new SimpleObjectProperty<>(this, "gridView");
    private final ObservableList<Node> m_columns = FXCollections.observableArrayList();
    private final ObservableList<Node> m_rows = FXCollections.observableArrayList();

    public BoundMap getItem() {
        return m_item.get();
    }

    public void setItem(BoundMap item) {
        m_item.set(item);
    }

    public GridViewControl getGridView() {
        return m_gridView.get();
    }

    public void setGridView(GridViewControl gridView) {
        m_gridView.set(gridView);
    }

    public ObservableList<Node> getColumns() {
        return m_columns;
    }

    public ObservableList<Node> getRows() {
        return m_rows;
    }

    /** The panel of the cell at the row and column (of the headers). */
    protected abstract Node createCellPanel(int row, int column);

    private void layoutGrid() {
        getGridView().setCells(m_columns, m_rows, this::createCellPanel);
    }
}
