/*
 * Stand-in for the host metrics framework's grid view: the column headers across the top, the row headers down the
 * left and a cell panel at each crossing, all shown at its scale.
 */
package oracle.dbtools.raptor.metrics.control;

import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;

public class GridViewControl extends ScrollPane {
    private final GridPane m_grid = new GridPane();
    private final DoubleProperty m_scale = new SimpleDoubleProperty(this, "scale", 1);

    public GridViewControl() {
        getStyleClass().add("grid-view");
        m_grid.getStyleClass().add("grid-view-grid");
        m_grid.scaleXProperty().bind(m_scale);
        m_grid.scaleYProperty().bind(m_scale);
        setContent(new Group(m_grid));
    }

    public double getScale() {
        return m_scale.get();
    }

    public void setScale(double scale) {
        m_scale.set(scale);
    }

    public DoubleProperty scaleProperty() {
        return m_scale;
    }

    /** Lays out the headers, and the cell that the function makes for each row and column. */
    public void setCells(List<? extends Node> columns, List<? extends Node> rows, BiFunction<Integer, Integer, Node> cells) {
        m_grid.getChildren().clear();
        for (int c = 0; c < columns.size(); c++) {
            m_grid.add(columns.get(c), c + 1, 0);
        }
        for (int r = 0; r < rows.size(); r++) {
            m_grid.add(rows.get(r), 0, r + 1);
            for (int c = 0; c < columns.size(); c++) {
                m_grid.add(cells.apply(r, c), c + 1, r + 1);
            }
        }
    }
}
