/*
 * Base of a declarative tree of node definitions whose children are the default property, so
 * nested elements become children. Subclasses turn a parent value into tree items, and setting the
 * environment passes it down to every descendant.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Representation of an node in a TreeItem.
 * 
 */
@DefaultProperty("children")
public abstract class AbstractNode
{
  private NodeEnviron                 environ;
  private final ObservableList<AbstractNode> childNodes = FXCollections.observableArrayList();

  public ObservableList<AbstractNode> getChildren()
  {
    return childNodes;
  }
  
  abstract ObservableList<NodeItem> createTreeItems(NodeValue value);

  NodeEnviron getEnviron()
  {
    return environ;
  }
  
  void setEnviron(NodeEnviron environ)
  {
    this.environ = environ;
    for (AbstractNode node : childNodes)
      node.setEnviron(environ);
  }
}
