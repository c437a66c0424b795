package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.util.Duration;

/**
 * A region drawing an arrow. This arrow consists of a
 * line accompanied by a single-headed or a double-headed arrowhead.
 * The {@link #startSideProperty() startSide} property determines the side
 * on which the tail of the line begins. There is a property called
 * {@link #doubleHeadedProperty() doubleHeaded} which determines whether the
 * arrow should have either a single or double arrowhead. Finally,
 * there is a {@link #animatedProperty() animated} property for specifying
 * whether the arrow should be animated via a moving dashed line.
 *
 * The region has the style class <i>arrow</i>, the line the style class
 * <i>arrow-line</i> and the arrowheads the style class <i>arrow-head</i>.
 */
public class Arrow extends Region {

    private final Line line = new Line();
    private final Polygon triangle = new Polygon();
    private final Polygon tailTriangle = new Polygon();
    /**
     * Non-null exactly while the animation is running; enableAnimation relies on this to avoid
     * stacking dashes or timelines.
     */
    private Timeline timeline;


    // --- Constructor
    public Arrow() {
        // With zero stroke the heads cover exactly the computed points, so no outline widens them
        // past the region edges.
        triangle.setStrokeWidth(0);
        tailTriangle.setStrokeWidth(0);

        getStyleClass().add("arrow");

        line.getStyleClass().add("arrow-line");
        triangle.getStyleClass().add("arrow-head");
        tailTriangle.getStyleClass().add("arrow-head");

        // Children paint in list order, so both heads are drawn over the shaft.
        getChildren().setAll(line, triangle, tailTriangle);
    }


    // --- Start side property
    private final ObjectProperty<Side> startSideProperty = new SimpleObjectProperty<Side>(this, "startSide", Side.TOP) {
        @Override
        protected void invalidated() {
            // The side swaps the preferred width and height, so layout must be redone.
            requestLayout();
        }
    };
    
    /**
     * Indicates on which side of the arrow bounding box the shaft begins
     * at the tail end.
     */
    public final void setStartSide(Side value) {
        startSideProperty.set(value);
    }
    
    /**
     * Returns the side on which the shaft begins at the tail end.
     */
    public final Side getStartSide() {
        return startSideProperty.get();
    }
    
    /**
     * Property corresponding to the side of the arrow bounding box on which
     * the shaft begins at the tail end. The default is {@link Side#TOP}.
     */
    public final ObjectProperty<Side> startSideProperty() {
        return startSideProperty;
    }


    // --- Double headed property
    // if true, this property indicates that the arrowhead should be
    // double-headed; otherwise, it should have a single-head
    private final BooleanProperty doubleHeadedProperty = new SimpleBooleanProperty(this, "doubleHeaded", false) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };

    /**
     * Indicates whether the arrow should have a second arrowhead at the tail
     * end as well.
     */
    public final void setDoubleHeaded(boolean value) {
        doubleHeadedProperty.setValue(value);
    }
    
    /**
     * Returns whether the arrow should have a second arrowhead at the tail end.
     */
    public final boolean isDoubleHeaded() {
        return doubleHeadedProperty.getValue();
    }
    
    /**
     * Property which specifies whether the arrow should have a second
     * arrowhead at the tail end.
     */
    public final BooleanProperty doubleHeadedProperty() {
        return doubleHeadedProperty;
    }

    
    // --- Animated property
    private final BooleanProperty animatedProperty = new SimpleBooleanProperty(this, "animated", false) {
        @Override
        protected void invalidated() {
            // Starts or stops the dash animation at once rather than waiting for the next layout.
            enableAnimation(get());
        }
    };
    
    /**
     * Indicates that the line should be animated. This draws the line
     * dashed with a drop shadow and moves the dashes along the line
     * so that the animation gives the impression of movement.
     */
    public final void setAnimated(boolean value) {
        animatedProperty.setValue(value);
    }
    
    /**
     * Returns whether the line should be animated.
     */
    public final boolean isAnimated() {
        return animatedProperty.getValue();
    }
    
    /**
     * Property which specifies whether the line is animated or not.
     */
    public final BooleanProperty animatedProperty() {
        return animatedProperty;
    }
    
    
    
    // --- Layout sizes
    // min equals pref; the arrow is 6+2n across (n being the line's stroke
    // width) and 3(6+2n)/2 long
    @Override protected double computeMinWidth(double height) {
        return computePrefWidth(height);
    }

    @Override protected double computePrefWidth(double height) {
        // With the default stroke width of 1 the arrow is 8 across and 12 long, so TOP and BOTTOM
        // give width 8 and LEFT and RIGHT give width 12.
        double prefLineLength = 3 * (6 + 2*line.getStrokeWidth()) / 2;

        switch (getStartSide()) {
            case TOP:
            case BOTTOM:
                return (6 + 2*line.getStrokeWidth());
            default:
                return prefLineLength;
        }
    }

    @Override protected double computeMinHeight(double width) {
        return computePrefHeight(width);
    }

    @Override protected double computePrefHeight(double width) {
        double prefLineLength = 3 * (6 + 2*line.getStrokeWidth()) / 2;

        switch (getStartSide()) {
            case TOP:
            case BOTTOM:
                return prefLineLength;
            default:
                return (6 + 2*line.getStrokeWidth());
        }
    }
    
    @Override protected void layoutChildren() {
        final Side startSide = getStartSide();
        final double w = getWidth();
        final double h = getHeight();
        final double strokeWidth = line.getStrokeWidth();

        double startX = 0;
        double startY = 0;
        double endX = 0;
        double endY = 0;
        // The head is as long as the preferred arrow length. At preferred size the head alone
        // fills it, and a visible shaft only appears when the region is stretched further.
        double arrowheadLength = 3 * (6+2*strokeWidth) / 2;
        double pt1X = 0;
        double pt1Y = 0;
        double pt2X = 0;
        double pt2Y = 0;
        double pt3X = 0;
        double pt3Y = 0;

        // -- Determine size parameters and position of arrowhead
        final boolean doubleHeaded = isDoubleHeaded();

        double tailArrowHeadX1 = 0;
        double tailArrowHeadY1 = 0;
        double tailArrowHeadX2 = 0;
        double tailArrowHeadY2 = 0;
        double tailArrowHeadX3 = 0;
        double tailArrowHeadY3 = 0;

        switch (startSide) {
            case TOP:
                // The +0.5 puts a thin vertical stroke on pixel centres. The head points below use
                // the same shift so they stay aligned with the shaft.
                startX = 0.5 + w/2;
                // Starting half a stroke in keeps the line's end inside the region.
                startY = strokeWidth/2;
                endX = startX;
                // The shaft stops half a stroke short of the head's base, so it never shows
                // through the tip.
                endY = h - arrowheadLength - strokeWidth/2;

                // Tip at bottom centre, with the base corners at the full width, one head length
                // up.
                pt1X = 0.5 + w/2;
                pt1Y = h;
                pt2X = 0.5 + w;
                pt2Y = h - arrowheadLength;
                pt3X = 0.5;
                pt3Y = pt2Y;
                if (doubleHeaded) {
                    // The shaft starts below the tail head's base. The tail head mirrors the front
                    // head with its tip at y = 0.
                    startY += arrowheadLength;
                    tailArrowHeadX1 = 0.5 + w/2;
                    tailArrowHeadY1 = 0;
                    tailArrowHeadX2 = 0.5 + w;
                    tailArrowHeadY2 = arrowheadLength;
                    tailArrowHeadX3 = 0.5;
                    tailArrowHeadY3 = tailArrowHeadY2;
                }
                break;
            // Mirror of TOP: the head's tip is at y = 0 and the shaft runs up from the bottom
            // edge.
            case BOTTOM:
                startX = 0.5 + w/2;
                startY = h - strokeWidth/2;
                endX = startX;
                endY = arrowheadLength + strokeWidth/2;

                pt1X = 0.5 + w/2;
                pt1Y = 0;
                pt2X = 0.5 + w;
                pt2Y = arrowheadLength;
                pt3X = 0.5;
                pt3Y = pt2Y;
                if (doubleHeaded) {
                    startY -= arrowheadLength;
                    tailArrowHeadX1 = 0.5 + w/2;
                    tailArrowHeadY1 = h;
                    tailArrowHeadX2 = 0.5 + w;
                    tailArrowHeadY2 = h - arrowheadLength;
                    tailArrowHeadX3 = 0.5;
                    tailArrowHeadY3 = tailArrowHeadY2;
                }
                break;
            // Points right. The y values are shifted by -0.5 instead of x, for the same pixel
            // alignment.
            case LEFT:
                startX = strokeWidth/2;
                startY = -0.5 + h/2;
                endX = w - arrowheadLength - strokeWidth/2;
                endY = startY;

                pt1X = w;
                pt1Y = -0.5 + h/2;
                pt2X = w - arrowheadLength;
                pt2Y = -0.5;
                pt3X = pt2X;
                pt3Y = h - 0.5;
                if (doubleHeaded) {
                    startX += arrowheadLength;
                    tailArrowHeadX1 = 0;
                    tailArrowHeadY1 = -0.5 + h/2;
                    tailArrowHeadX2 = arrowheadLength;
                    tailArrowHeadY2 = -0.5;
                    tailArrowHeadX3 = tailArrowHeadX2;
                    tailArrowHeadY3 = h - 0.5;
                }
                break;
            // Mirror of LEFT: the tip is at x = 0 and the shaft runs leftward from the right edge.
            case RIGHT:
                startX = w - strokeWidth/2;
                startY = -0.5 + h/2;
                endX = arrowheadLength + strokeWidth/2;
                endY = startY;

                pt1X = 0;
                pt1Y = -0.5 + h/2;
                pt2X = arrowheadLength;
                pt2Y = -0.5;
                pt3X = pt2X;
                pt3Y = h - 0.5;
                if (doubleHeaded) {
                    startX -= arrowheadLength;
                    tailArrowHeadX1 = w;
                    tailArrowHeadY1 = -0.5 + h/2;
                    tailArrowHeadX2 = w - arrowheadLength;
                    tailArrowHeadY2 = -0.5;
                    tailArrowHeadX3 = tailArrowHeadX2;
                    tailArrowHeadY3 = h - 0.5;
                }
                break;
        }


        // -- Update child nodes
       
        line.setStartX(startX);
        line.setStartY(startY);
        line.setEndX(endX);
        line.setEndY(endY);
        
        // setAll replaces all three points in one change.
        triangle.getPoints().setAll(pt1X, pt1Y, pt2X, pt2Y, pt3X, pt3Y);

        if (doubleHeaded) {
            tailTriangle.getPoints().setAll(tailArrowHeadX1, tailArrowHeadY1, tailArrowHeadX2, tailArrowHeadY2, tailArrowHeadX3, tailArrowHeadY3);
        } else {
            // A polygon with no points draws nothing, which hides the tail head when the arrow is
            // single-headed.
            tailTriangle.getPoints().clear();
        }
    }

    private void enableAnimation(boolean animated) {
        if (animated) {
            if (timeline == null) {
                // Each dash pattern repeats every 15. The offset falls by 150 over 10 seconds,
                // which is exactly ten patterns, so each cycle wraps without a jump and the dashes
                // move toward the end point.
                line.getStrokeDashArray().addAll(5.0,10.0);
                line.setEffect(new DropShadow(5, 1, 1, Color.BLACK));
                timeline = new Timeline(
                    new KeyFrame(Duration.ZERO, new KeyValue(line.strokeDashOffsetProperty(), 150)),
                    new KeyFrame(Duration.seconds(10), new KeyValue(line.strokeDashOffsetProperty(), 0))
                );
                timeline.setCycleCount(Timeline.INDEFINITE);
                // Read only when the animation starts. Changing doubleHeaded while animating does
                // not change the reverse setting until the animation is switched off and on again.
                if (isDoubleHeaded()) {
                    timeline.setAutoReverse(true) ;
                }
                timeline.playFromStart();
            }
        } else {
            if (timeline != null) {
                // Removing the dashes and the shadow restores the plain solid line.
                line.getStrokeDashArray().clear();
                line.setEffect(null);
                timeline.stop();
                timeline = null;
            }
        }
    }
}
