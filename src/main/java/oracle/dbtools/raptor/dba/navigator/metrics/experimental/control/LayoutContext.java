/*
 * Layout parameters and helpers handed to items. They give the angle for each spoke, the item's
 * first spoke and the radius settings. They also convert between pixels and a normalized space
 * where each axis runs from -1 to 1, and place a node by normalized position and size.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import javafx.scene.Node;

abstract class LayoutContext {

    abstract LayoutContext getRootContext();

    abstract double getFlowBias();

    abstract double getAnglePerSegment();

    abstract int getAggregateSpokeCount();

    abstract double getSpokeAngle(int spokeIndex);

    abstract double getSegmentStartAngle(int spokeIndex);

    abstract int getStartSpoke();

    abstract double getRadiusPerSector();

    abstract double getInnerRadius();

    abstract boolean isAlignedPanels();

    abstract double getW(Node node);

    abstract double getH(Node node);

    abstract double getPhysicalX(double x);

    abstract double getPhysicalY(double y);

    abstract double getPhysicalW(double w);

    abstract double getPhysicalH(double h);

    abstract void layoutNode(Node node, double pW, double pH, double nW, double nH);

}
