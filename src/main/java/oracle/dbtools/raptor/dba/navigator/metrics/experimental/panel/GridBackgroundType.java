package oracle.dbtools.raptor.dba.navigator.metrics.experimental.panel;

/**
 * Enumeration of the types of background of a GridMonitor.
 * 
 */
public enum GridBackgroundType
{
  /**
   * ROW is the default type of GridBackground.
   */
  ROW,
  COLUMN
}
