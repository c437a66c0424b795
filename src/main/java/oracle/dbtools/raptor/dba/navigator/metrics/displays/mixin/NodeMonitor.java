/*
 * Routes mouse events from monitored nodes to the NodeMonitorMixin instances attached to them.
 * installMixin runs later on the FX thread. It keeps each node's mixin list in that node's
 * properties and one NodeMonitor per scene root in the root's properties. Handlers are added only
 * when a node gets its first mixin. handleEvent tracks one current node per scene, so moving into
 * a node first ends the previous one. Enter, exit and move events are always consumed; clicks are
 * consumed only when some mixin claims them.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;

/**
 * This will apply mixins based on mouse events.
 */
class NodeMonitor {
    /**
     * Shared by every monitored node in this root's scene; null while the pointer is over none of
     * them.
     */
    private Node currentNode = null;

    /**
     * Installs the mixin on the node; the work is done later on the FX thread.
     * @param node the node to monitor.
     * @param mixin the implementation to call for each event.
     */
    static void installMixin(Node node, NodeMonitorMixin mixin) {
        Platform.runLater(() -> {
            // If the node already has a monitor mixin just add this mixin. Otherwise, attach event
            // handlers to the node, keeping the monitor in the scene root's properties, and then
            // add the mixin to the monitors that are installed.
            List<NodeMonitorMixin> mixins = getMixins(node);
            if (mixins == null) {
                // The node must belong to a scene by the time this runs, because the monitor lives
                // on its scene root.
                Parent root = node.getScene().getRoot();
                NodeMonitor monitor = (NodeMonitor)root.getProperties().get(NodeMonitor.class);
                if (monitor == null) {
                    monitor = new NodeMonitor();
                    root.getProperties().put(NodeMonitor.class, monitor);
                }
                monitor.addHandlers(node);

                mixins = new ArrayList<>();
                node.getProperties().put(NodeMonitorMixin.class, mixins);
            }
            mixins.add(mixin);
        });
    }

    @SuppressWarnings("unchecked")
    private static List<NodeMonitorMixin> getMixins(Node node) {
        return (List<NodeMonitorMixin>)node.getProperties().get(NodeMonitorMixin.class);
    }

    private NodeMonitor() {
    }

    private void addHandlers(Node node) {
        node.addEventHandler(MouseEvent.MOUSE_ENTERED, event -> handleEvent(event, node, true, false));
        node.addEventHandler(MouseEvent.MOUSE_EXITED, event -> handleEvent(event, node, false, false));
        // Moves count as entries so that a monitored parent becomes current again on its next move
        // after the pointer comes back out of a monitored child.
        node.addEventHandler(MouseEvent.MOUSE_MOVED, event -> handleEvent(event, node, true, false));
        node.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> handleEvent(event, node, true, true));
    }

    private void handleEvent(MouseEvent event, Node node, boolean entered, boolean clicked) {
        boolean consume = true;
        if (entered) {
            if (currentNode != node) {
                Node oldNode = currentNode;
                currentNode = node;
                if (oldNode != null) {
                    callOnExit(oldNode, event);
                }
                callOnEnter(currentNode, event);
            }
            if (clicked) {
                consume = callOnClick(currentNode, event);
            }
        } else if (node != null && currentNode == node) {
            Node oldNode = currentNode;
            currentNode = null;
            callOnExit(oldNode, event);
        }
        if (consume) {
            event.consume();
        }
    }

    private void callOnEnter(Node node, MouseEvent event) {
        // The list exists for any node with handlers, because installMixin sets up both together.
        for (NodeMonitorMixin mixin : getMixins(node)) {
            try {
                mixin.onEnter(node, event);
            } catch (Exception ex) {
                Logger.getLogger(NodeMonitor.class.getName()).log(Level.WARNING, "handler error", ex);
            }
        }
    }

    private void callOnExit(Node node, MouseEvent event) {
        for (NodeMonitorMixin extension : getMixins(node)) {
            try {
                extension.onExit(node, event);
            } catch (Exception ex) {
                Logger.getLogger(NodeMonitor.class.getName()).log(Level.WARNING, "handler error", ex);
            }
        }
    }

    /**
     * Every mixin sees the click even after one has claimed it. An exception from one mixin is
     * logged without stopping the rest.
     */
    private boolean callOnClick(Node node, MouseEvent event) {
        boolean consume = false;
        for (NodeMonitorMixin mixin : getMixins(node)) {
            try {
                if (mixin.onClick(node, event)) {
                    consume = true;
                }
            } catch (Exception ex) {
                Logger.getLogger(NodeMonitor.class.getName()).log(Level.WARNING, "handler error", ex);
            }
        }
        return consume;
    }
}
