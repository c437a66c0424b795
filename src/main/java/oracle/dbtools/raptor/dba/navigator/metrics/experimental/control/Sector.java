/*
 * Lays out one ring segment of the hub-and-spoke chart and recurses into the items it contains.
 * layoutNodes first lays out each child item in the next ring outward. Each child gets a context
 * that delegates to the root context but supplies the child's first spoke index and uses this
 * sector's outer radius as the child's inner radius. It then rebuilds the sector outline as a path
 * and centres the optional panel on it. addNodes and listSpokePanels put this sector's own path
 * and panel ahead of what the ContainerItem versions add.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.experimental.control;

import java.util.LinkedList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;

/**
 * Representation of a sector of the hub-and-spoke.
 * 
 */
class Sector extends ContainerItem
{
  /**
   * Optional panel drawn inside the sector; every use checks it for null.
   */
  private final Region              instance;
  private final Path                sectorPath = new Path();

  Sector(String name, int level, Region instance)
  {
    super(name);
    this.instance = instance;
    // The level-specific style class lets each ring be styled on its own, e.g. level 2 gives
    // "sector-2".
    sectorPath.getStyleClass().setAll("sector", "sector-" + level);
  }

  Region getPanel()
  {
    return instance;
  }

  Path getSectorPath()
  {
    return sectorPath;
  }

  @Override
  void addNodes(Nodes nodes)
  {
    nodes.add(sectorPath);
    if (instance != null)
      nodes.add(instance);
    super.addNodes(nodes);
  }

  @Override
  void listSpokePanels(List<Region> panels, LinkedList<String> path)
  {
    if (instance != null)
      panels.add(instance);
    super.listSpokePanels(panels, path);
  }

  @Override
  void layoutNodes(LayoutContext c)
  {
    double baseInnerRadius = c.getInnerRadius();
    // Each sector is one ring thick, and this outer radius becomes the inner radius handed to
    // every child.
    double baseOuterRadius = baseInnerRadius + c.getRadiusPerSector();
    
    int courseSpokeIndex = c.getStartSpoke();
    for (final HubSpokeItem item : getChildItems())
    {
      // Copied per iteration because the anonymous context reads it later, while courseSpokeIndex
      // keeps advancing.
      final int itemStartSpoke = courseSpokeIndex;
      item.layoutNodes(new LayoutContext()
      {
        @Override
        LayoutContext getRootContext()
        {
          return c.getRootContext();
        }
        
        @Override
        double getFlowBias()
        {
          return c.getRootContext().getFlowBias();
        }
        
        @Override
        double getAnglePerSegment()
        {
          return c.getRootContext().getAnglePerSegment();
        }

        @Override
        int getAggregateSpokeCount()
        {
          return c.getRootContext().getAggregateSpokeCount();
        }
        
        @Override
        double getSpokeAngle(int spokeIndex)
        {
          return c.getRootContext().getSpokeAngle(spokeIndex);
        }
        
        @Override
        double getSegmentStartAngle(int spokeIndex)
        {
          return c.getRootContext().getSegmentStartAngle(spokeIndex);
        }

        @Override
        int getStartSpoke()
        {
          return itemStartSpoke;
        }

        @Override
        double getRadiusPerSector()
        {
          return c.getRootContext().getRadiusPerSector();
        }

        @Override
        double getInnerRadius()
        {
          return baseOuterRadius;
        }
        
        @Override
        boolean isAlignedPanels()
        {
          return c.getRootContext().isAlignedPanels();
        }
        
        @Override
        double getW(Node node)
        {
          return c.getRootContext().getW(node);
        }
        
        @Override
        double getH(Node node)
        {
          return c.getRootContext().getH(node);
        }
        
        @Override
        double getPhysicalX(double xPos)
        {
          return c.getRootContext().getPhysicalX(xPos);
        }
        
        @Override
        double getPhysicalY(double yPos)
        {
          return c.getRootContext().getPhysicalY(yPos);
        }
        
        @Override
        double getPhysicalW(double width)
        {
          return c.getRootContext().getPhysicalW(width);
        }
        
        @Override
        double getPhysicalH(double height)
        {
          return c.getRootContext().getPhysicalH(height);
        }
        
        @Override
        void layoutNode(Node node, double x, double y, double w, double h)
        {
          c.getRootContext().layoutNode(node, x, y, w, h);
        }
      });
      // Children take consecutive spoke ranges: from a start of 3, children of 2 and 4 spokes
      // start at 3 and 5.
      courseSpokeIndex += item.getSpokeCount();
    }
    
    // True when this sector owns every spoke, so it spans the whole circle. The outline then runs
    // from 0.1 to 359.9 degrees, because an arc whose begin and end points coincide would be
    // degenerate.
    boolean endSeparator = c.getAggregateSpokeCount() == getSpokeCount();
    double sectorBegin = endSeparator ? 0.1 : c.getSegmentStartAngle(c.getStartSpoke());
    double sectorEnd = endSeparator ? 359.9 : c.getSegmentStartAngle(c.getStartSpoke() + getSpokeCount());

    double sectorBeginRads = Math.toRadians(sectorBegin);
    double sectorEndRads = Math.toRadians(sectorEnd);
    // Drives the large-arc flag below: a sector from 30 to 250 degrees spans 220, so both arcs
    // take the long way round.
    double sectorSpan = sectorEnd - sectorBegin;
    
    double innerBeginX = baseInnerRadius * Math.cos(sectorBeginRads);
    double innerBeginY = baseInnerRadius * Math.sin(sectorBeginRads);
    double innerEndX = baseInnerRadius * Math.cos(sectorEndRads);
    double innerEndY = baseInnerRadius * Math.sin(sectorEndRads);

    double outerBeginX = baseOuterRadius * Math.cos(sectorBeginRads);
    double outerBeginY = baseOuterRadius * Math.sin(sectorBeginRads);
    double outerEndX = baseOuterRadius * Math.cos(sectorEndRads);
    double outerEndY = baseOuterRadius * Math.sin(sectorEndRads);

    // Outline: the inner arc runs from begin to end, crosses to the outer ring, then the outer arc
    // returns to begin with the opposite sweep and the path closes. For the full circle the
    // crossing is a MoveTo, so no radial edge joins the rings at the gap.
    PathElement[] elements = new PathElement[] {
        new MoveTo(c.getPhysicalX(innerBeginX), c.getPhysicalY(innerBeginY)),
        new ArcTo(c.getPhysicalW(baseInnerRadius), c.getPhysicalH(baseInnerRadius),
            0, c.getPhysicalX(innerEndX), c.getPhysicalY(innerEndY),
            sectorSpan > 180, true),
        endSeparator ?
            new MoveTo(c.getPhysicalX(outerEndX), c.getPhysicalY(outerEndY)) :
            new LineTo(c.getPhysicalX(outerEndX), c.getPhysicalY(outerEndY)),
        new ArcTo(c.getPhysicalW(baseOuterRadius), c.getPhysicalH(baseOuterRadius),
            0, c.getPhysicalX(outerBeginX), c.getPhysicalY(outerBeginY),
            sectorSpan > 180, false),
        new ClosePath()
      };
    sectorPath.getElements().setAll(elements);
    
    if (instance != null)
    {
      Region panel = this.instance;
      // The panel sits at the sector's mid-angle and mid-radius; a full-circle sector puts it at
      // 90 degrees instead.
      double panelAngle = endSeparator ? 90 : 0.5 * (sectorBegin + sectorEnd);
      double panelAngleRads = Math.toRadians(panelAngle);
      double panelRadius = 0.5 * (baseInnerRadius + baseOuterRadius);
      double panelX = panelRadius * Math.cos(panelAngleRads) - 0.5 * c.getW(panel);
      double panelY = panelRadius * Math.sin(panelAngleRads) - 0.5 * c.getH(panel);
      
      // With aligned panels the panel turns to the sector's angle, adding 180 on the left half so
      // it never reads upside down: 45 stays 45 and 135 becomes 315. A full-circle panel is never
      // rotated.
      panel.setRotate(c.isAlignedPanels() && !endSeparator ? 
          panelAngle <= 90 || panelAngle > 270 ? panelAngle : 180 + panelAngle : 0);
      
      c.layoutNode(panel, panelX, panelY, c.getW(panel), c.getH(panel));
    }
  }
}
