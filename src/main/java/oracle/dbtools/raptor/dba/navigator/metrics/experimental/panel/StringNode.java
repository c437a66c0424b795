/*
 * Adds one fixed-text item under its parent, using this node's value, which defaults to "item".
 * The item inherits the parent's marker values.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A Node used for static text items into the TreeView.
 */
public class StringNode extends AbstractNode {

    private final StringProperty valueProperty = new SimpleStringProperty(this, "value", "item");

    public String getValue() {
        return valueProperty.get();
    }

    public void setValue(String value) {
        valueProperty.set(value);
    }

    public StringProperty valueProperty() {
        return valueProperty;
    }


    ObservableList<NodeItem> createTreeItems(NodeValue parent){
        // The text is read when the item is created, so a later setValue does not change items
        // that already exist.
        NodeValue nodeValue = new NestedNodeValue(this, parent, getValue(), parent.getMarkerValues());
        return FXCollections.singletonObservableList(new NodeItem(nodeValue));
    }
}
