/*
 * Sizes a region from a subclass-supplied shape's preferred size, adds that shape as the child on
 * first layout, then passes the region's current width and height to the subclass to place it.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.control;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.shape.Shape;

public abstract class ManagedShape extends Region {

    //
    // Protected abstract methods
    //
    
    protected abstract Shape getManagedShape();

    protected abstract void layoutWithinRegion(double width, double height);

    //
    // Overridden protected methods
    //
    
    @Override
    protected double computePrefWidth(double height)
    {

        return getManagedShape().prefWidth(height);
    }

    @Override
    protected double computePrefHeight(double width)
    {

        return getManagedShape().prefHeight(width);
    }

    @Override
    protected void layoutChildren()
    {

        ObservableList<Node> children = getChildren();
        // Added only while no children exist, so later layout passes skip re-adding it.
        if (children.size() == 0)
            children.setAll(getManagedShape());
        layoutWithinRegion(getWidth(), getHeight());
    }
}
