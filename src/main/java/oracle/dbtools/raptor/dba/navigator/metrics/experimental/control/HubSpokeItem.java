/*
 * Named node of the hub-spoke tree, with operations that walk a path of segments to find, insert
 * or remove spokes, and that add and lay out its JavaFX nodes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import java.util.LinkedList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Region;

abstract class HubSpokeItem {

    private final String name;

    HubSpokeItem(String name) {

        this.name = name;

    }

    String getName() {

        return name;

    }

    abstract List<HubSpokeItem> getChildItems();

    abstract int getSpokeCount();

    abstract void listSpokePanels(List<Region> spokePanels, LinkedList<String> path);

    abstract void layoutNodes(LayoutContext context);

    abstract void addNodes(Nodes nodes);

    abstract void insertSpoke(LinkedList<String> path, int pathIndex, HubSpokePanelFactory panelFactory);

    abstract void removeSpoke(LinkedList<String> path);

    /**
     * Sink that receives each item's nodes during addNodes.
     */
    abstract static class Nodes {

        abstract void add(Node node);

    }

}
