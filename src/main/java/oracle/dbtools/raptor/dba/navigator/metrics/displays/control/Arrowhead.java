package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

/**
 * A managed shape drawing a triangular arrowhead. The tip lies on the
 * first of its points and the head extends towards the second one. The
 * head width and head length determine the size of the triangle.
 */
public class Arrowhead extends ManagedShape {

    private final Polygon triangle;


    // --- Constructor
    public Arrowhead() {
        this.triangle = new Polygon();
        getStyleClass().setAll("arrowhead");
        triangle.getStyleClass().setAll("triangle");
        // Editing the points moves the triangle, so it forces a new layout.
        points.addListener((ListChangeListener.Change<? extends Point2D> c) -> {
            requestLayout();
        });
    }


    // --- Head width
    private final DoubleProperty headWidthProperty = new SimpleDoubleProperty(this, "headWidth", 10) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };
    
    /**
     * The width of the base edge of the arrowhead triangle, i.e. the
     * edge opposite the tip of the arrowhead.
     */
    public final void setHeadWidth(double value) {
        headWidthProperty.setValue(value);
    }
    
    /**
     * Returns the {@link #headWidthProperty() head width}.
     */
    public final double getHeadWidth() {
        return headWidthProperty.getValue();
    }
    
    /**
     * The width of the base edge of the arrowhead triangle, i.e. the
     * edge opposite the tip of the arrowhead.
     */
    public final DoubleProperty headWidthProperty() {
        return headWidthProperty;
    }


    // --- Head length
    private final DoubleProperty headLengthProperty = new SimpleDoubleProperty(this, "headLength", 20) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };
    
    /**
     * The length of the arrowhead triangle, i.e. the distance from the tip
     * to the base edge along the arrow vector.
     */
    public final void setHeadLength(double value) {
        headLengthProperty.setValue(value);
    }
    
    /**
     * Returns the {@link #headLengthProperty() head length}.
     */
    public final double getHeadLength() {
        return headLengthProperty.getValue();
    }

    /**
     * The length of the arrowhead triangle, i.e. the distance from the tip
     * to the base edge along the arrow vector.
     */
    public final DoubleProperty headLengthProperty() {
        return headLengthProperty;
    }


    // points relative to the region size, first the tip, then the direction
    private final ObservableList<Point2D> points = FXCollections.observableArrayList();

    public ObservableList<Point2D> getPoints() {
        return points;
    }

    /**
     * Returns the triangle drawn by this arrowhead.
     */
    @Override protected Shape getManagedShape() {
        return triangle;
    }
    
    /**
     * Points are fractions of the region size. For example, (0.5, 0) in a 100 by 40 region puts
     * the tip at (50, 0).
     */
    @Override protected void layoutWithinRegion(double w, double h) {
        double startX = 0;
        double startY = 0;
        // With no points, the tip sits at the origin and the head extends toward pixel (1, 1).
        // With only one point, the head extends toward that absolute pixel.
        double endX = 1;
        double endY = 1;
        
        if (points.size() > 0) {
            final Point2D startPoint = points.get(0);
            startX = startPoint.getX() * w;
            startY = startPoint.getY() * h;
        }
        
        if (points.size() > 1) {
            final Point2D endPoint = points.get(1);
            endX = endPoint.getX() * w;
            endY = endPoint.getY() * h;
        }
        
        // Compute x & y distance, length and unit vector 
        final double xDelta = endX - startX;
        final double yDelta = endY - startY;
        // The two points must differ. Equal points give a zero length, and the unit vector becomes
        // NaN.
        final double lineLength = Math.sqrt(xDelta*xDelta + yDelta*yDelta);
        final double unitDx = xDelta / lineLength;
        final double unitDy = yDelta / lineLength;
        
        // Compute the arrow dimensions
        final double headLength = getHeadLength();
        final double halfHeadWidth = getHeadWidth() / 2;

        // Each base corner is found by stepping headLength along the direction, then half the
        // width along the perpendicular (-dy, dx). For example, a tip at (0, 0) pointing along +x
        // with length 20 and width 10 gives corners (20, 5) and (20, -5).
        triangle.getPoints().setAll(startX, startY,
                            startX + headLength * unitDx - halfHeadWidth * unitDy, 
                            startY + headLength * unitDy + halfHeadWidth * unitDx,
                            startX + headLength * unitDx + halfHeadWidth * unitDy, 
                            startY + headLength * unitDy - halfHeadWidth * unitDx);
    }


}
