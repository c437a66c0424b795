/*
 * Hands item creation to another node, the one the environment resolves for this node's type
 * string. The lookup happens in setEnviron, so createTreeItems works only after setEnviron has
 * run, because until then node is null.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * A Node which delegates to the Node declared with id=type
 */
public class RefNode extends AbstractNode {

    private final StringProperty typeProperty = new SimpleStringProperty(this,"type");
    private AbstractNode node;

    public String getType() {
        return typeProperty.get();
    }

    public void setType(String type) {
        typeProperty.set(type);
    }

    public StringProperty typeProperty() {
        return typeProperty;
    }

    void setEnviron(NodeEnviron environ){
        super.setEnviron(environ);
        // Resolved anew each time an environment is set, and a later change to type is not picked
        // up until then.
        node = environ.resolve(getType());
    }

    ObservableList<NodeItem> createTreeItems(NodeValue parent){
        return node.createTreeItems(parent);
    }
}
