/*
 * Draws a coloured 2-pixel CSS border on a target node while the pointer is over a monitored node.
 * When the pointer leaves, it restores the target's earlier inline style. Every install overload
 * ends in the four-argument form, which registers one instance per node with NodeMonitor. That
 * form can also recurse into Region children, so hovering any descendant borders the same target.
 * Entering saves the target's style and appends the border; exiting writes the saved style back.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import oracle.dbtools.raptor.dba.navigator.metrics.displays.util.ColorHelper;

public class BorderMixin extends NodeMonitorMixin {
    public static final Color SELECTION_COLOR = Color.YELLOW;
    public static final Color DRILLDOWN_COLOR = Color.BLUE;

    private final String borderedStyle;
    private String borderDisabledStyle;
    private Node targetNode;

    public static void install(Node node, Color color) {
        install(node, node, false, color);
    }

    public static void install(Node node, boolean includeChildren, Color color) {
        install(node, node, includeChildren, color);
    }

    public static void install(Node node, Node targetNode, Color color) {
        install(node, targetNode, false, color);
    }
    /**
     * This will install a border mixin on the node.
     */
    public static void install(Node node, Node targetNode, boolean includeChildren, Color color) {
        new BorderMixin(targetNode, color).installMixin(node);
        // Only children present at install time get a mixin. The recursion passes true down, so
        // every level of nested Regions is covered.
        if (includeChildren && node instanceof Region) {
            for (Node child : ((Region)node).getChildrenUnmodifiable()) {
                install(child, targetNode, true, color);
            }
        }
    }
    protected BorderMixin(Node targetNode, Color color) {
        this.targetNode = targetNode;
        // A negative inset equal to the width places the border just outside the node's edge.
        this.borderedStyle = String.format(
                "-fx-border-color:%s; -fx-border-width:2; -fx-border-insets:-2; -fx-border-radius:1;",
                ColorHelper.getWebColor(color)
        );
    }

    @Override
    protected void onEnter(Node node, MouseEvent event) {
        setBorderedStyleEnabled(true);
    }

    @Override
    protected void onExit(Node node, MouseEvent event) {
        setBorderedStyleEnabled(false);
    }

    private void setBorderedStyleEnabled(boolean enable) {
        if (enable) {
            borderDisabledStyle = targetNode.getStyle();
            targetNode.setStyle(borderDisabledStyle + borderedStyle);
        } else {
            targetNode.setStyle(borderDisabledStyle);
        }
    }
}
