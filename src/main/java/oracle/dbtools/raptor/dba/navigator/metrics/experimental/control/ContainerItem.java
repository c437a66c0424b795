/*
 * Tree node that keeps its children sorted by name and walks path segments held in a LinkedList.
 * It pops one segment per level, so each child sees only the rest of the path. Insertion creates
 * intermediate Sector items on demand and ends in a Spoke leaf; removal prunes sectors left empty.
 * The spoke total is recounted only during addNodes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.scene.layout.Region;

abstract class ContainerItem extends HubSpokeItem {

    private final List<HubSpokeItem> childItems = new ArrayList<>();

    /**
     * Cached sum of the children's spoke counts; it is stale after insertSpoke or removeSpoke
     * until addNodes runs again.
     */
    private int spokeCount;

    ContainerItem(String name) {

        super(name);

    }

    @Override
    List<HubSpokeItem> getChildItems() {

        return childItems;

    }

    @Override
    int getSpokeCount() {

        return spokeCount;

    }

    @Override
    void listSpokePanels(List<Region> spokePanels, LinkedList<String> path) {

        HubSpokeItem childItem = findChildItem(path);
        if (childItem != null) {
            childItem.listSpokePanels(spokePanels, path);
        }

    }

    @Override
    void addNodes(Nodes nodes) {

        spokeCount = 0;

        for (HubSpokeItem childItem : childItems) {
            childItem.addNodes(nodes);
            spokeCount += childItem.getSpokeCount();
        }

    }

    /**
     * For "A/B/c" the root pops A and, finding no child, creates Sector A at depth 0. That sector
     * pops B at depth 1, and B then adds Spoke c because the path is empty. A matched child is
     * reused only for sectors; a leaf is always added as a new Spoke.
     */
    @Override
    void insertSpoke(LinkedList<String> path, int pathIndex, HubSpokePanelFactory panelFactory) {

        HubSpokeItem childItem = null;

        String childName = path.pop();
        for (HubSpokeItem childItemEx : getChildItems()) {
            if (childItemEx.getName().equals(childName)) {
                childItem = childItemEx;
                break;
            }
        }

        boolean isSpoke = path.isEmpty();

        if (isSpoke) {
            addItem(new Spoke(childName, panelFactory.createNodePanel(childName), panelFactory.createFlowPanel(childName)));
        } else {
            if (childItem == null) {
                childItem = new Sector(childName, pathIndex,
                                       panelFactory.createSectorPanel(pathIndex, childName));
                childItem.insertSpoke(path, pathIndex + 1, panelFactory);
                addItem(childItem);
            } else {
                childItem.insertSpoke(path, pathIndex + 1, panelFactory);
            }
        }

    }

    @Override
    void removeSpoke(LinkedList<String> path) {

        HubSpokeItem childItem = findChildItem(path);
        if (childItem != null) {
            if (path.isEmpty()) {
                childItems.remove(childItem);
            } else {
                childItem.removeSpoke(path);
                if (childItem.getChildItems().isEmpty()) {
                    childItems.remove(childItem);
                }
            }
        }

    }

    /**
     * Inserts before the first child whose name is not greater, which keeps ascending order. With
     * children a and c, adding b compares positive against a and negative against c, giving index
     * 1; an equal name goes in front of the existing one.
     */
    private void addItem(HubSpokeItem item) {

        String itemName = item.getName();

        List<HubSpokeItem> childItemList = getChildItems();

        int insertIndex = -1;

        int index = 0;

        for (HubSpokeItem childItemEx : childItemList) {
            if (itemName.compareTo(childItemEx.getName()) < 1) {
                insertIndex = index;
                break;
            }
            index += 1;
        }

        if (insertIndex < 0) {
            childItems.add(item);
        } else {
            childItems.add(insertIndex, item);
        }

    }

    /**
     * Pops the head segment, so the path must not be empty; returns null when no child has that
     * name.
     */
    private HubSpokeItem findChildItem(LinkedList<String> path) {

        String pathItem = path.pop();

        HubSpokeItem result = null;

        for (HubSpokeItem childItem : getChildItems()) {
            if (childItem.getName().equals(pathItem)) {
                result = childItem;
                break;
            }
        }

        return result;

    }

}
