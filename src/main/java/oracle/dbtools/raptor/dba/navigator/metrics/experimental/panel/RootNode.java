package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Fabricated root which contains AbstractNode's declared as children of the TreeViewMonitor node.
 */
class RootNode extends AbstractNode {

    private final NodeItem rootItem;

    /**
     * One root value and item are made here. createTreeItems ignores its argument and always
     * returns this same item.
     */
    RootNode(){
        NodeValue rootValue = new RootNodeValue(this);
        rootItem = new NodeItem(rootValue);
    }

    NodeItem getRootItem(){
        return rootItem;
    }

    ObservableList<NodeItem> createTreeItems(NodeValue nodeValue){
        return FXCollections.singletonObservableList(rootItem);
    }

}
