/*
 * Stand-in for the host metrics framework's table column over the rows of a query data object: it shows the rows'
 * column of its name (property column). A right-click on one of its cells makes that cell the user data of the
 * table's context menu, for the menu's handlers.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class RowColumn extends TableColumn<DXRow, Object> {
    private final StringProperty m_column = new SimpleStringProperty(this, "column");

    public RowColumn() {
        setCellValueFactory(features -> features.getValue().get(getColumn(), Object.class));
        setCellFactory(c -> {
            TableCell<DXRow, Object> cell = new TableCell<>() {
                @Override
                protected void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);
                    setText(empty || item == null ? null : item.toString());
                }
            };
            cell.setOnContextMenuRequested(e -> {
                ContextMenu menu = cell.getTableView().getContextMenu();
                if (menu != null) {
                    menu.setUserData(cell);
                }
            });
            return cell;
        });
    }

    public String getColumn() {
        return m_column.get();
    }

    public void setColumn(String column) {
        m_column.set(column);
    }

    public StringProperty columnProperty() {
        return m_column;
    }
}
