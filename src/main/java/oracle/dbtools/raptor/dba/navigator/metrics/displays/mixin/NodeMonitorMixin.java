/*
 * Base for mouse-driven mixins: installMixin registers the instance with NodeMonitor, and
 * subclasses override the empty enter, exit and click hooks. Returning true from onClick consumes
 * the click.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

public abstract class NodeMonitorMixin implements Mixin {
    protected void installMixin(Node node) {
        NodeMonitor.installMixin(node, this);
    }

    protected void onEnter(Node node, MouseEvent event) {
    }

    protected void onExit(Node node, MouseEvent event) {
    }

    protected boolean onClick(Node node, MouseEvent event) {
        return false;
    }
}
