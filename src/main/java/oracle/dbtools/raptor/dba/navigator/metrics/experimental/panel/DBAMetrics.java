package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

import javafx.scene.layout.GridPane;

import oracle.dbtools.raptor.dba.navigator.metrics.experimental.control.HubSpoke;
import oracle.dbtools.raptor.metrics.panel.AbstractMonitorObject;

/**
 * Holder of static helpers only; it cannot be instantiated.
 */
public abstract class DBAMetrics
{
  /**
   * Set a monitor on a hub and spoke.
   * 
   * @param spoke  the Hub and Spoke to monitor.
   * @param monitor  the monitor of the Hub and Spoke.
   */
  public static void setMonitor(HubSpoke spoke, HubSpokeMonitor monitor)
  {
    // The monitor is stored in the node's properties under the AbstractMonitorObject class key.
    // Setting it again replaces the previous monitor.
    spoke.getProperties().put(AbstractMonitorObject.class, monitor);
  }
  
  /**
   * Set a monitor on a GridPane.
   * 
   * @param pane  the GridPane to monitor.
   * @param monitor  the monitor of the GridPane.
   */
  public static void setMonitor(GridPane pane, GridMonitor monitor)
  {
    // Uses the same key as the HubSpoke overload.
    pane.getProperties().put(AbstractMonitorObject.class, monitor);
  }

  private DBAMetrics()
  { }
}
