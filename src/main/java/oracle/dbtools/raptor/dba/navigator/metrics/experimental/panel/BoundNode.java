/*
 * Defines a tree level whose items come from query rows rather than fixed entries. createTreeItems
 * packs the connection type, path and both parameter maps into a BoundMap and registers it with
 * the parent value as a data object. It returns a list kept in step with the rows that map
 * reports. Each added row becomes a NodeItem labelled by its text column. A change of that
 * column's value replaces the item, and a removed row drops the item with the same text.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import java.util.Collections;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;

import oracle.dbtools.raptor.metrics.dataobject.BoundMap;
import oracle.dbtools.raptor.metrics.dataobject.MarkerValues;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * Representation of a Bound TreeItem.
 * 
 */
public class BoundNode extends AbstractNode
{
  /**
   * Defaults to "sql"; the path and text column properties start null.
   */
  private final StringProperty                  connectionTypeNameProperty = new SimpleStringProperty(this, "connectionTypeName", "sql");
  private final StringProperty                  pathProperty = new SimpleStringProperty(this, "path");
  private final StringProperty                  textColumnProperty = new SimpleStringProperty(this, "textColumn");
  private final ObservableMap<String, Object> connectionParameters = FXCollections.observableHashMap();
  private final ObservableMap<String, Object> queryParameters = FXCollections.observableHashMap();

  public String getConnectionTypeName()
  {
    return connectionTypeNameProperty.get();
  }

  public void setConnectionTypeName(String value)
  {
    connectionTypeNameProperty.set(value);
  }

  public StringProperty connectionTypeNameProperty()
  {
    return connectionTypeNameProperty;
  }

  public String getPath()
  {
    return pathProperty.get();
  }

  public void setPath(String value)
  {
    pathProperty.set(value);
  }

  public StringProperty pathProperty()
  {
    return pathProperty;
  }

  public String getTextColumn()
  {
    return textColumnProperty.get();
  }

  public void setTextColumn(String value)
  {
    textColumnProperty.set(value);
  }

  public StringProperty textColumnProperty()
  {
    return textColumnProperty;
  }

  public ObservableMap<String, Object> getConnectionParameters()
  {
    return connectionParameters;
  }

  public ObservableMap<String, Object> getQueryParameters()
  {
    return queryParameters;
  }
  
  @Override
  ObservableList<NodeItem> createTreeItems(NodeValue parentValue)
  {
    BoundMap bindingObject = new BoundMap();
    bindingObject.setConnectionTypeName(getConnectionTypeName());
    bindingObject.setPath(getPath());
    // The current entries are copied into the binding object at this call.
    bindingObject.getConnectionParameters().putAll(getConnectionParameters());
    bindingObject.getQueryParameters().putAll(getQueryParameters());
    
    parentValue.addDataObjects(Collections.singletonList(bindingObject));
    
    // Starts empty and is filled only by change events from the binding object's map.
    final ObservableList<NodeItem> boundItems = FXCollections.observableArrayList();
    bindingObject.getObservable().addListener((MapChangeListener.Change<? extends Object, ? extends Object> change) ->
    {
      // A replaced map entry reports both an addition and a removal; the addition is handled
      // first.
      if (change.wasAdded())
      {
        DXRow addedRow = (DXRow)change.getValueAdded();
        ObservableObjectValue<Comparable> textObject = addedRow.get(getTextColumn(), Comparable.class);
        final NodeValue thisValue = parentValue;
        
        addItem(thisValue, boundItems, textObject.get(), addedRow);
        
        // Each later change to the row's text value swaps its item for one carrying the new text.
        textObject.addListener((ObservableValue<? extends Object> observable, Object oldValue, Object newValue) ->
        {
          replaceItem(boundItems, thisValue, addedRow, observable, (Comparable)oldValue, (Comparable)newValue);
        });
      }
      if (change.wasRemoved())
      {
        DXRow removedRow = (DXRow)change.getValueRemoved();
        ObservableObjectValue<Comparable> textObject = removedRow.get(getTextColumn(), Comparable.class);
        removeItem(boundItems, textObject.get());
      }
    });
    
    return boundItems;
  }
  
  /**
   * Wraps the row in marker values and a nested value under the parent, then appends, so new items
   * go to the end of the list.
   */
  private void addItem(NodeValue parentValue, ObservableList<NodeItem> items, Comparable<?> textObject, DXRow markers)
  {
    NestedNodeValue value = new NestedNodeValue(this, parentValue, textObject, 
        new MarkerValues(markers));
    items.add(new NodeItem(value));
  }

  private void removeItem(ObservableList<NodeItem> items, Comparable<?> textObject)
  {
    // Finds the first item whose text equals the given one. The text must match an existing item,
    // and with duplicate texts only the first is removed.
    int index = 0;
    for (NodeItem item : items)
    {
      NodeValue value = (NodeValue)item.getValue();
      if (value.getTextObject().equals(textObject))
        break;
      index++;
    }
    
    items.remove(index);
  }
  
  private void replaceItem(ObservableList items, NodeValue parentValue, DXRow addedRow, 
      ObservableValue<? extends Object> observable, Comparable oldValue, Comparable newValue)
  {
    // Removing and then re-adding means a renamed item moves to the end of the list.
    removeItem(items, oldValue);
    addItem(parentValue, items, newValue, addedRow);
  }
}
