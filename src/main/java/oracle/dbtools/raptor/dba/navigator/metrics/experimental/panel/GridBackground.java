package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Background properties of a GridMonitor.
 * 
 */
public class GridBackground
{
  /**
   * The type defaults to ROW.
   */
  private final ObjectProperty<GridBackgroundType> typeProperty = 
      new SimpleObjectProperty<>(this, "type", GridBackgroundType.ROW);
  /**
   * The style class is null until set.
   */
  private final StringProperty styleClassProperty =
      new SimpleStringProperty(this, "styleClass");

  public String getStyleClass()
  {
    return styleClassProperty.get();
  }

  /**
   * The value is held in an observable property, so bindings on styleClassProperty see the change.
   */
  public void setStyleClass(String value)
  {
    styleClassProperty.set(value);
  }

  public StringProperty styleClassProperty()
  {
    return styleClassProperty;
  }

  /**
   * The type of background.
   * 
   * @return the GridBackgroundType.
   */
  public GridBackgroundType getType()
  {
    return typeProperty.get();
  }

  /**
   * Set the type of background. Default is ROW.
   * 
   * @param type  the GridBackgroundType.
   */
  public void setType(GridBackgroundType type)
  {
    typeProperty.set(type);
  }

  public ObjectProperty<GridBackgroundType> typeProperty()
  {
    return typeProperty;
  }
}
