package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.Shape;

/**
 * A group of points connected by lines.
 */
public class ConnectedPoints extends ManagedShape {

    /**
     * This is the shape handed to ManagedShape through getManagedShape.
     */
    private final Polyline line;
    private final ObservableList<Point2D> points;

    /**
     * Constructs a new {@link ConnectedPoints} instance.
     */
    public ConnectedPoints() {
        line = new Polyline();
        points = FXCollections.observableArrayList();

        getStyleClass().setAll("connected-points");
        line.getStyleClass().setAll("line");

        // Any change to the list triggers a new layout, which rebuilds the polyline.
        points.addListener((ListChangeListener.Change<? extends Point2D> c) -> requestLayout());
    }

    /**
     * Gets the points that should be connected by lines. These points are normalized between 0.0 and 1.0.
     * (0.5, 0.5) represents the center, while (0.0, 0.0) represents the top left and (1.0, 1.0) represents the bottom right.
     *
     * @return the points
     */
    public ObservableList<Point2D> getPoints() {
        return points;
    }

    /** {@inheritDoc} */
    @Override
    protected Shape getManagedShape() {
        return line;
    }

    /** {@inheritDoc} */
    @Override
    protected void layoutWithinRegion(final double width, final double height) {
        final ObservableList<Double> lineCoordinates = line.getPoints();
        // The coordinates are rebuilt from scratch on every pass. Without the clear, points from
        // the last pass would remain. For example, (0.5, 0.25) in a 200 x 100 area becomes (100,
        // 25).
        lineCoordinates.clear();
        for (Point2D point : getPoints()) {
            lineCoordinates.addAll(point.getX() * width, point.getY() * height);
        }
    }
}
