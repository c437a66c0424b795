/*
 * JavaFX region that lays out a radial hub-and-spoke diagram from slash-separated path strings.
 * Each string added to or removed from spokePaths updates the item tree under rootItem at once.
 * One deferred runLater per burst of changes then rebuilds the child nodes from that tree and
 * requests layout. Layout splits 360 degrees evenly over all spokes and hands each top-level item
 * a LayoutContext. That context carries the item's first spoke index, the angles, and conversions
 * from a normalized space of -1 to 1 into pixels inside the insets.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;

/**
 * Makes child elements written inside the tag in FXML go into spokePaths.
 */
@DefaultProperty("spokePaths")
public class HubSpoke extends Region {

    /**
     * Read only through LayoutContext during layout; no listener is attached, so a new value shows
     * on the next layout pass.
     */
    private final FloatProperty flowBiasProperty = new SimpleFloatProperty(this, "flowBias", 0.6f);

    private final FloatProperty radiusPerSectorProperty = new SimpleFloatProperty(this, "radiusPerSector", 0.2f);

    private final FloatProperty innerRadiusProperty = new SimpleFloatProperty(this, "innerRadius", 0.05f);

    private final BooleanProperty alignedPanelsProperty = new SimpleBooleanProperty(this, "alignedPanels", false);

    /**
     * Consulted only when a spoke is inserted, so changing it leaves existing panels alone; when
     * it is null, a default factory of labels is used.
     */
    private final ObjectProperty<HubSpokePanelFactory> panelFactoryProperty = new SimpleObjectProperty<>(this, "panelFactory");

    private final ObservableList<String> spokePaths = FXCollections.observableArrayList();

    /**
     * Has a null name; its layoutNodes ignores the given context and runs layoutSpokes, which
     * builds a separate context for each top-level child.
     */
    private final ContainerItem rootItem;

    /**
     * Set while a rebuild is queued, so several list changes made before the queued task runs
     * cause only one initPanels.
     */
    private boolean updateRequested;

    public HubSpoke() {

        getStyleClass().setAll("hub-spoke");

        spokePaths.addListener((ListChangeListener.Change<? extends String> evt) -> onItemsChanged(evt));

        rootItem = new ContainerItem(null) {

            @Override
            void layoutNodes(LayoutContext context) {

                layoutSpokes();

            }

        };

    }

    public float getFlowBias() {

        return flowBiasProperty.get();

    }

    public void setFlowBias(float flowBias) {

        flowBiasProperty.set(flowBias);

    }

    public FloatProperty flowBiasProperty() {

        return flowBiasProperty;

    }

    public float getRadiusPerSector() {

        return radiusPerSectorProperty.get();

    }

    public void setRadiusPerSector(float radiusPerSector) {

        radiusPerSectorProperty.set(radiusPerSector);

    }

    public FloatProperty radiusPerSectorProperty() {

        return radiusPerSectorProperty;

    }

    public float getInnerRadius() {

        return innerRadiusProperty.get();

    }

    public void setInnerRadius(float innerRadius) {

        innerRadiusProperty.set(innerRadius);

    }

    public FloatProperty innerRadiusProperty() {

        return innerRadiusProperty;

    }

    public boolean getAlignedPanels() {

        return alignedPanelsProperty.get();

    }

    public void setAlignedPanels(boolean alignedPanels) {

        alignedPanelsProperty.set(alignedPanels);

    }

    public BooleanProperty alignedPanelsProperty() {

        return alignedPanelsProperty;

    }

    public HubSpokePanelFactory getPanelFactory() {

        return panelFactoryProperty.get();

    }

    public void setPanelFactory(HubSpokePanelFactory panelFactory) {

        panelFactoryProperty.set(panelFactory);

    }

    public ObjectProperty<HubSpokePanelFactory> panelFactoryProperty() {

        return panelFactoryProperty;

    }

    public ObservableList<String> getSpokePaths() {

        return spokePaths;

    }

    /**
     * The path is split and consumed while descending; a path that matches no item yields an empty
     * list.
     */
    public List<Region> findSpokePanels(String spokePath) {

        List<Region> spokePanels = new ArrayList<>();

        rootItem.listSpokePanels(spokePanels, splitPath(spokePath));

        return spokePanels;

    }

    /**
     * Preferred width is six times the second child's preferred width, for example 480 for a child
     * 80 wide; it is zero until addNodes has counted at least one spoke.
     */
    @Override
    protected double computePrefWidth(double height) {

        ObservableList<Node> children = getChildren();

        double spokeWidth;
        if (rootItem.getSpokeCount() > 0) {
            spokeWidth = 6.0 * children.get(1).prefWidth(-1.0);
        } else {
            spokeWidth = 0.0;
        }

        return spokeWidth;

    }

    @Override
    protected double computePrefHeight(double width) {

        ObservableList<Node> children = getChildren();

        double spokeHeight;
        if (rootItem.getSpokeCount() > 0) {
            spokeHeight = 6.0 * children.get(1).prefHeight(-1.0);
        } else {
            spokeHeight = 0.0;
        }

        return spokeHeight;

    }

    @Override
    protected void layoutChildren() {

        // With no paths there is nothing to place, so layout is skipped.
        if (spokePaths.size() > 0) {
            rootItem.layoutNodes(null);
        }

    }

    /**
     * Example: with 8 spokes each segment spans 45 degrees, so spoke 2 points at 90 and its
     * segment starts at 67.5; a first child holding 3 spokes starts at 0 and the next child at 3.
     */
    private void layoutSpokes() {

        double top = snappedTopInset();
        double left = snappedLeftInset();
        double right = snappedRightInset();
        double bottom = snappedBottomInset();

        double effectiveWidth = getWidth() - left - right;
        double effectiveHeight = getHeight() - top - bottom;

        double anglePerSegment = 360.0 / rootItem.getSpokeCount();

        int spokeStart = 0;

        for (HubSpokeItem childItem : rootItem.getChildItems()) {
            // A fixed copy is needed because the anonymous context captures it while spokeStart
            // keeps changing.
            int childSpokeStart = spokeStart;
            childItem.layoutNodes(new LayoutContext() {

                @Override
                LayoutContext getRootContext() {

                    return this;

                }

                @Override
                double getFlowBias() {

                    return flowBiasProperty.get();

                }

                @Override
                double getAnglePerSegment() {

                    return anglePerSegment;

                }

                @Override
                int getAggregateSpokeCount() {

                    return rootItem.getSpokeCount();

                }

                @Override
                double getSpokeAngle(int spokeIndex) {

                    return (double)spokeIndex * anglePerSegment;

                }

                @Override
                double getSegmentStartAngle(int spokeIndex) {

                    return (getSpokeAngle(spokeIndex) - 0.5 * anglePerSegment);

                }

                @Override
                int getStartSpoke() {

                    return childSpokeStart;

                }

                @Override
                double getRadiusPerSector() {

                    return radiusPerSectorProperty.get();

                }

                @Override
                double getInnerRadius() {

                    return innerRadiusProperty.get();

                }

                @Override
                boolean isAlignedPanels() {

                    return alignedPanelsProperty.get();

                }

                // Returns the node's preferred width in normalized units where the whole width is
                // 2; for example, 50 pixels in 400 gives 0.25.
                @Override
                double getW(Node node) {

                    return 2.0 * node.prefWidth(-1.0) / effectiveWidth;

                }

                @Override
                double getH(Node node) {

                    return 2.0 * node.prefHeight(-1.0) / effectiveHeight;

                }

                @Override
                double getPhysicalX(double x) {

                    return physicalX(x, left, effectiveWidth);

                }

                @Override
                double getPhysicalY(double y) {

                    return physicalY(y, top, effectiveHeight);

                }

                @Override
                double getPhysicalW(double w) {

                    return physicalW(w, effectiveWidth);

                }

                @Override
                double getPhysicalH(double h) {

                    return physicalH(h, effectiveHeight);

                }

                // pW and pH are the normalized top-left corner and nW and nH the normalized size.
                // Sizes are halved back to pixels, and the node is placed at the top left of that
                // area with a zero baseline offset.
                @Override
                void layoutNode(Node node, double pW, double pH, double nW, double nH) {

                    layoutInArea(node, getPhysicalX(pW), getPhysicalY(pH),
                                 0.5 * nW * effectiveWidth, 0.5 * nH * effectiveHeight, 0.0,
                                 HPos.LEFT, VPos.TOP);

                }

            });
            spokeStart += childItem.getSpokeCount();
        }

    }

    /**
     * Maps -1 to the left inset and 1 to the right edge of the content; for example, x 0 with left
     * 10 and width 400 gives 210.
     */
    private double physicalX(double x, double left, double effectiveWidth) {

        return left + 0.5 * (x + 1.0) * effectiveWidth;

    }

    private double physicalY(double y, double top, double effectiveHeight) {

        return top + 0.5 * (y + 1.0) * effectiveHeight;

    }

    /**
     * Half the content width per unit, because the normalized range spans 2.
     */
    private double physicalW(double w, double effectiveWidth) {

        return 0.5 * w * effectiveWidth;

    }

    private double physicalH(double h, double effectiveHeight) {

        return 0.5 * h * effectiveHeight;

    }

    /**
     * Within each change, added paths are applied before removed ones; the sublist casts are
     * unchecked.
     */
    private void onItemsChanged(ListChangeListener.Change<? extends String> change) {

        while (change.next()) {
            if (change.wasAdded()) {
                List<String> addedItems = (List<String>)change.getAddedSubList();
                for (String item : addedItems) {
                    addSpoke(item);
                }
            }
            if (change.wasRemoved()) {
                List<String> removedItems = (List<String>)change.getRemoved();
                for (String item : removedItems) {
                    removeSpoke(item);
                }
            }
        }

        // Rebuilding is deferred to the FX thread's queue, and the flag is cleared only after
        // initPanels and requestLayout have run.
        if (!updateRequested) {
            updateRequested = true;
            Platform.runLater(() -> {
                initPanels();
                requestLayout();
                updateRequested = false;
            });
        }

    }

    /**
     * Sector and node panels are labels styled sector-label and node-label; no flow panel is made.
     */
    private HubSpokePanelFactory createDefaultPanelFactory() {

        return new HubSpokePanelFactory() {

            @Override
            public Region createSectorPanel(int pathIndex, String name) {

                return createLabel(name, "sector-label");

            }

            @Override
            public Region createNodePanel(String name) {

                return createLabel(name, "node-label");

            }

            @Override
            public Region createFlowPanel(String name) {

                return null;

            }

            private Label createLabel(String text, String styleClass) {

                Label label = new Label(text);
                label.getStyleClass().setAll(styleClass);

                return label;

            }

        };

    }

    private void addSpoke(String spokePath) {

        HubSpokePanelFactory panelFactory = getPanelFactory();

        rootItem.insertSpoke(splitPath(spokePath), 0, panelFactory != null ? panelFactory : createDefaultPanelFactory());

    }

    private void removeSpoke(String spokePath) {

        rootItem.removeSpoke(splitPath(spokePath));

    }

    /**
     * Clears and re-adds all children from the tree, and the set drops any node offered twice.
     * addNodes also refreshes the cached spoke counts that layout and preferred size rely on.
     */
    private void initPanels() {

        ObservableList<Node> children = getChildren();

        children.clear();

        rootItem.addNodes(new HubSpokeItem.Nodes() {

            private final Set<Node> nodeSet = new HashSet<>();

            @Override
            void add(Node node) {

                if (nodeSet.add(node)) {
                    children.add(node);
                }

            }

        });

    }

    /**
     * For "A/B/c" returns A, B, c in order; String.split drops trailing empty segments, while a
     * leading slash yields an empty first segment.
     */
    private LinkedList<String> splitPath(String path) {

        String[] segments = path.split("/");

        LinkedList<String> itemPath = new LinkedList<>();
        for (int index = 0; index < segments.length; index += 1) {
            itemPath.addLast(segments[index]);
        }

        return itemPath;

    }

}
