/*
 * Draws one spoke as a line from the context's inner radius out to the unit circle at the spoke's
 * angle. Up to two optional panels are placed along it: a node panel just inside the tip, and a
 * flow panel at a point set by the flow bias. As a leaf it counts as exactly one spoke and has no
 * child items. It rejects insert and remove with IllegalStateException.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import java.util.LinkedList;
import java.util.List;

import javafx.scene.layout.Region;
import javafx.scene.shape.Line;

/**
 * Representation of a spoke of the hub-and-spoke.
 * 
 */
class Spoke extends HubSpokeItem
{
  private final Region  nodeInstance;
  private final Region  flowInstance;
  private final Line    line = new Line();

  Spoke(String name, Region nodeInstance, Region flowInstance)
  {
    super(name);
    this.nodeInstance = nodeInstance;
    this.flowInstance = flowInstance;
    line.getStyleClass().setAll("spoke");
  }

  Region getNodePanel()
  {
    return nodeInstance;
  }

  Region getFlowPanel()
  {
    return flowInstance;
  }
  
  Line getLine()
  {
    return line;
  }

  @Override
  List<HubSpokeItem> getChildItems()
  {
    return null;
  }

  @Override
  int getSpokeCount()
  {
    return 1;
  }

  @Override
  void listSpokePanels(List<Region> panels, LinkedList<String> path)
  {
    if (nodeInstance != null)
      panels.add(nodeInstance);
    if (flowInstance != null)
      panels.add(flowInstance);
  }
  
  @Override
  void addNodes(Nodes nodes)
  {
    nodes.add(line);
    if (nodeInstance != null)
      nodes.add(nodeInstance);
    if (flowInstance != null)
      nodes.add(flowInstance);
  }
  
  @Override
  void insertSpoke(LinkedList<String> path, int level, HubSpokePanelFactory factory)
  {
    throw new IllegalStateException();
  }

  @Override
  void removeSpoke(LinkedList<String> path)
  {
    throw new IllegalStateException();
  }

  @Override
  void layoutNodes(LayoutContext c)
  {
    double spokeAngle = c.getSpokeAngle(c.getStartSpoke());
    double spokeAngleRads = Math.toRadians(spokeAngle);
    double spokeAngleCos = Math.cos(spokeAngleRads);
    double spokeAngleSin = Math.sin(spokeAngleRads);
    double innerX = c.getInnerRadius() * spokeAngleCos;
    double innerY = c.getInnerRadius() * spokeAngleSin;
    line.setStartX(c.getPhysicalX(innerX));
    line.setStartY(c.getPhysicalY(innerY));
    // The tip is the unscaled cosine and sine, so in logical coordinates the spoke ends lie on
    // radius 1.
    line.setEndX(c.getPhysicalX(spokeAngleCos));
    line.setEndY(c.getPhysicalY(spokeAngleSin));
    
    if (nodeInstance != null)
    {
      Region panel = nodeInstance;
      double pw = c.getW(panel);
      double ph = c.getH(panel);
      
      // These are the distances along the spoke at which a ray from the panel's centre meets its
      // vertical and its horizontal edges; the smaller one is where the box edge is reached first.
      double dw = 0.5 * pw / Math.cos(spokeAngleRads);
      double dh = 0.5 * ph / Math.sin(spokeAngleRads);
      
      // A zero cosine or sine gives an infinite or NaN distance, and MAX_VALUE makes the min below
      // pick the other axis; at 0 degrees only dw counts.
      double aw = Double.isNaN(dw) || 
                  dw == Double.NEGATIVE_INFINITY || 
                  dw == Double.POSITIVE_INFINITY ? 
                      Double.MAX_VALUE : Math.abs(dw);
      double ah = Double.isNaN(dh) || 
                  dh == Double.NEGATIVE_INFINITY || 
                  dh == Double.POSITIVE_INFINITY ? 
                      Double.MAX_VALUE : Math.abs(dh);
      
      // Backing the centre off by 95 percent of that distance leaves the panel's outer edge just
      // past the tip. At 0 degrees with width 0.2, d is 0.095 and the box spans 0.805 to 1.005.
      double d = 0.95 * Math.min(aw, ah);
      
      double btmX = -d * Math.cos(spokeAngleRads);
      double btmY = -d * Math.sin(spokeAngleRads);
      
      double panelX = spokeAngleCos - 0.5 * pw + btmX;
      double panelY = spokeAngleSin - 0.5 * ph + btmY;
      
      panel.setRotate(!c.isAlignedPanels() ? 0 :
        spokeAngle <= 90 || spokeAngle > 270 ? 
        spokeAngle : 180 + spokeAngle);
      
      c.layoutNode(panel, panelX, panelY, pw, ph);
    }
    
    if (flowInstance != null)
    {
      Region panel = flowInstance;
      double pw = c.getW(panel);
      double ph = c.getH(panel);

      // Flow bias 0 centres the flow panel on the inner end and 1 centres it on the tip; with
      // inner radius 0.4 at 0 degrees, bias 0.5 gives x = 0.7.
      double fraction = c.getFlowBias();
      double antiFraction = 1.0 - fraction;

      double cX = antiFraction * innerX + fraction * spokeAngleCos;
      double cY = antiFraction * innerY + fraction * spokeAngleSin;
      
      panel.setRotate(!c.isAlignedPanels() ? 0 :
        spokeAngle <= 90 || spokeAngle > 270 ? 
            spokeAngle : 180 + spokeAngle);
      
      c.layoutNode(panel, cX - pw / 2.0, cY - ph / 2.0, pw, ph);
    }
  }
}
