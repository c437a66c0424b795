/*
 * Holds the value behind one TreeItem: its text, its parent value, marker values and the data
 * objects that decide when its children may appear. loadChildItems asks each child AbstractNode
 * for an observable list of items and then fills the given child list, either at once or after
 * every data object reports available. The fill runs on the JavaFX thread, keeps children sorted
 * by text and stays in sync with later additions and removals in those lists. stop walks the item
 * subtree depth-first.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.MarkerValues;

/**
 * This represents a node for TreeView. Specifically it is the value stored in a TreeItem.
 */
abstract class NodeValue {
    private final AbstractNode treeNode;
    private final NodeValue parentNodeValue;
    /**
     * Serves as display text, sort key and identity key when removing items, so it must be
     * non-null; toString and the removal lookup dereference it.
     */
    private final Comparable<?> textObject;
    private final MarkerValues markerValues;
    /**
     * Starts empty and is filled through addDataObjects; loadChildItems reads it once to build the
     * availability gate, so objects added afterwards are not waited on.
     */
    private final List<DataObject> dataObjects;
    /**
     * Stays null when there are no data objects, which means children are shown without waiting.
     */
    private BooleanExpression available;
    
    NodeValue(AbstractNode treeNode, NodeValue parentNodeValue, Comparable<?> textObject, MarkerValues markerValues){
        this.treeNode = treeNode;
        this.parentNodeValue = parentNodeValue;
        this.textObject = textObject;
        this.markerValues = markerValues;
        this.dataObjects = new ArrayList<>();
    }

    public String toString(){
        return textObject.toString();
    }

    Comparable<?> getTextObject(){
        return textObject;
    }

    AbstractNode getTreeNode() {
        return treeNode;
    }

    NodeValue getParentNodeValue() {
        return parentNodeValue;
    }

    MarkerValues getMarkerValues() {
        return markerValues;
    }

    /**
     * Returns the live list, not a copy; TreeViewMonitor hands this same list out for the root.
     */
    List<DataObject> getDataObjects(){
        return dataObjects;
    }

    void addDataObjects(List<DataObject> dataObjects){
        this.dataObjects.addAll(dataObjects);
    }


    /**
     * For example, with data objects A and B, available becomes A.and(B), and a loading item is
     * shown until both are true.
     */
    void loadChildItems(List<TreeItem<NodeValue>> childItems) {
        // Create all subtrees first; childItems is filled from them once the data objects are available.
        List<ObservableList<NodeItem>> sublists = new ArrayList<>();
        for (AbstractNode m : getTreeNode().getChildren()) {
            sublists.add(m.createTreeItems(this));
        }

        // Combine the availability of all data objects; until they are available a loading
        // placeholder is shown.
        for (DataObject dataObject : dataObjects) {
            if (available == null) {
                available = dataObject.getAvailable();
            } else {
                available = available.and(dataObject.getAvailable());
            }
        }

        // With no data objects the fill still goes through Platform.runLater, so childItems is
        // empty when this method returns.
        if (available == null) {
            updateChildItems(childItems, sublists);
        } else {
            // The placeholder has no tree node and no marker values, and the clear in
            // updateChildItems removes it.
            childItems.add(new TreeItem<>(new NestedNodeValue(null, null, MetricsResources.getString("METRICS_LOADING"), null)));
            available.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> o, Boolean ov, Boolean nv) {
                    if (Boolean.TRUE.equals(nv)) {
                        // The listener is dropped on the first true, so the children are filled
                        // only once; availability turning false later does not bring the
                        // placeholder back.
                        o.removeListener(this);
                        updateChildItems(childItems, sublists);
                    }
                }
            });
        }

        // Runs right away, whether or not the children have been filled yet.
        onChildrenBuilt(treeNode.getEnviron());
    }

    private void updateChildItems(List<TreeItem<NodeValue>> childItems,
                                  List<ObservableList<NodeItem>> sublists) {
        // Child lists of a shown TreeView are modified only on the JavaFX application thread, so
        // the work is queued there.
        Platform.runLater(()-> {
            // Removes the loading placeholder, if one was added.
            childItems.clear();    
            // obtain NodeItems from each sublist and add them to the child items, keeping them in sync
            for (ObservableList<NodeItem> items : sublists) {
                for (NodeItem item : items) {
                    addChildItem(childItems, item);
                }
                // Removals are matched by text object, so if two children share a text, the first
                // match is removed.
                items.addListener((ListChangeListener<NodeItem>) c -> {
                    while (c.next()) {
                        for (TreeItem<NodeValue> added : c.getAddedSubList()) {
                            addChildItem(childItems, added);
                        }
                        
                        for (TreeItem<NodeValue> removed : c.getRemoved()) {
                            removeChildItem(childItems, removed.getValue().getTextObject());
                        }
                    }
                });
            }
        });
    }

    boolean isLeaf() {
        return getTreeNode().getChildren().isEmpty();
    }

    /**
     * Empty hook for subclasses, given the environment of this value's tree node.
     */
    void onChildrenBuilt(NodeEnviron environ) {}
   
    void stop(List<TreeItem<NodeValue>> childItems){
        // stop every child and, recursively, its children
        for (TreeItem<NodeValue> child: childItems){
            child.getValue().stop(child.getChildren());
        }
    }

    /**
     * Inserts before the first child whose text sorts after the new one, and equal texts go after
     * existing ones. For example, with children 1, 5 and "abc", a new 3 compares greater than 1
     * and less than 5, so it goes in at index 1.
     */
    private void addChildItem(List<TreeItem<NodeValue>> childItems, TreeItem<NodeValue> newItem){
        int index = -1;
        Comparable<?> text = newItem.getValue().getTextObject();
        for (int i=0; i<childItems.size(); i++){
            TreeItem<NodeValue> childItem = childItems.get(i);
            int diff = comparePrimitive(text, childItem.getValue().getTextObject());
            if (diff < 0){ // new < current
                index = i;
                break;
            }
        }
        
        if (index >=0){
            childItems.add(index, newItem);
        } else {
            childItems.add(newItem);
        }
    }

    private void removeChildItem(List<TreeItem<NodeValue>> childItems, Comparable<?> textObject) {
        int removedIndex = -1;
        for (int i=0; i<childItems.size(); i++){
            TreeItem<NodeValue> childItem = childItems.get(i);
            if (textObject.equals(childItem.getValue().getTextObject())) {
                removedIndex = i;
                break;
            }
        }
        
        if (removedIndex >= 0) {
            childItems.remove(removedIndex);
        }
    }

    /**
     * Two numbers are compared as doubles, so Integer 2 and Long 2 are equal. A number before a
     * non-number returns -1. Any other pair compares toString results.
     */
    private int comparePrimitive(Comparable<?> o1, Comparable<?> o2) {
        final int diff;
        if (o1 instanceof Number) {
            if (o2 instanceof Number) {
               diff = Double.valueOf(((Number)o1).doubleValue()).compareTo(Double.valueOf(((Number)o2).doubleValue()));
            } else {
                diff = -1; // number comes before string
            }
        } else { 
            diff = o1.toString().compareTo(o2.toString()); // ordering (A-Z) relative to o1 and o2
        }

        return diff;
    }

}
