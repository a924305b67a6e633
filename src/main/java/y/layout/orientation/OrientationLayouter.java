/*
 * Changes a finished layout by mirroring, rotating, scaling or shifting node centers, port offsets
 * and edge points. doLayout first runs the optional core layouter, then reads the bounding box
 * once and picks a transform from the mode field. Rotation uses either the fixed angle or, when
 * compact is set, the best of 36 sampled angles: the one whose rotated extent comes closest to the
 * spacing ratio. Static helpers fit a layout into a rectangle or shift it, and fitAndCenter builds
 * its own instance in mode 3 to shrink a graph. setMode clears the compact flag for every mode but
 * 2, so setCompact must be called after setMode.
 */
package y.layout.orientation;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import y.geometry.Bundle;
import y.geometry.Geometry;
import y.geometry.Location;
import y.geometry.Point2DOffset;
import y.geometry.PointIterator;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.ElementCursor;
import y.graph.Node;
import y.graph.NodeCursor;
import y.layout.BaseLayouter;
import layout.sequence.CoreLayouter;
import layout.sequence.EdgeLayout;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.LayoutTranslator;
import layout.sequence.NodeLayout;
import layout.sequence.PointUtil;
import y.layout.grouping.Counter;
import layout.grouping.ReachabilityChecker;

/**
 * Serves as a layout stage, and also as a translator, that applies its transform after any wrapped
 * core layouter has produced coordinates.
 */
public class OrientationLayouter
  extends LayoutStage
  implements LayoutTranslator
{
  public static final int MODE_FLIP_Y = 0;
  public static final int MODE_FLIP_X = 1;
  public static final int MODE_ROTATE = 2;
  public static final int MODE_KEEP = 3;
  public static final int MODE_COMPACT = 4;
  /**
   * The default, 3, scales about the bounding box center; with both scales at 1 this leaves every
   * coordinate where it was.
   */
  private int mode = 3;
  private double rotationAngle = 0.0D;
  /**
   * When true, mode 3 also resizes nodes and scales their port offsets; when false, only positions
   * move.
   */
  private boolean scaleNodes = false;
  private double scaleX = 1.0D;
  

  private double scaleY = 1.0D;
  private double offsetX = 0.0D;
  private double offsetY = 0.0D;
  private boolean compact = false;
  /**
   * The two spacings give the target ratio of width to height for compaction; the defaults 1.41
   * and 1.0 aim for a landscape extent.
   */
  private double spacingX;
  private double spacingY;
  private CoreLayouter coreLayouter;
  
  public OrientationLayouter()
  {
    super();
    this.spacingX = 1.41D;
    this.spacingY = 1.0D;
    // The four inherited stage steps are switched off and LayerStep is installed as the layout
    // step.
    setPreparationEnabled(false);
    setCleanupEnabled(false);
    setSplittingEnabled(false);
    setMergingEnabled(false);
    setLayoutStep(new LayerStep());
    if (unusedFlag != 0) {
      ChainList.flag = !ChainList.flag;
    }
  }
  

  public void setCoreLayouter(CoreLayouter newCoreLayouter)
  {
    this.coreLayouter = newCoreLayouter;
  }
  

  public CoreLayouter getCoreLayouter()
  {
    return this.coreLayouter;
  }
  

  public void setMode(int newMode)
  {
    this.mode = newMode;
    // Any mode other than 2 resets compact, so a compact setting made before a later setMode call
    // is lost.
    if (newMode != 2) {
      this.compact = false;
    }
  }
  

  public int getMode()
  {
    return this.mode;
  }
  

  public void setRotationAngle(double rotationAngle)
  {
    this.rotationAngle = rotationAngle;
  }
  

  public double getRotationAngle()
  {
    return this.rotationAngle;
  }
  

  public void setCompact(boolean compact)
  {
    this.compact = compact;
  }
  

  public boolean isCompact()
  {
    return this.compact;
  }
  

  public void setSpacing(double xSpacing, double ySpacing)
  {
    this.spacingX = xSpacing;
    this.spacingY = ySpacing;
  }
  

  public void setScaleNodes(boolean scaleNodes)
  {
    this.scaleNodes = scaleNodes;
  }
  

  public boolean isScaleNodes()
  {
    return this.scaleNodes;
  }
  

  public void setScaleX(double scaleX)
  {
    // Sets both axes to the same factor, so a uniform scale needs only this one call.
    this.scaleY = scaleX;
    this.scaleX = scaleX;
  }
  

  public void setScale(double scaleX, double scaleY)
  {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }
  

  public double getScaleY()
  {
    return this.scaleY;
  }
  

  public double getScaleX()
  {
    return this.scaleX;
  }
  

  public double getOffsetX()
  {
    return this.offsetX;
  }
  

  public void setOffsetX(double aOffsetX)
  {
    this.offsetX = aOffsetX;
  }
  

  public double getOffsetY()
  {
    return this.offsetY;
  }
  

  public void setOffsetY(double aOffsetY)
  {
    this.offsetY = aOffsetY;
  }
  

  public boolean canLayout(LayoutGraph graph)
  {
    return true;
  }
  

  public void doLayout(LayoutGraph graph)
  {
    // The core layouter runs first, so the transform below works on its result, and the bounding
    // box is read only after it has run.
    if (getCoreLayouter() != null) {
      getCoreLayouter().apply(graph);
    }
    
    Rectangle bbox = graph.getBoundingBox();
    
    // A graph with zero width or zero height, for example one node of zero size, is returned
    // unchanged.
    if ((bbox.width <= 0) || (bbox.height <= 0))
    {
      return;
    }
    
    switch (this.mode) {
    // Mirrors across the horizontal center line of the box. Port offsets are relative to the node
    // center, so only the sign of their y changes and no box term is added.
    case 0: {
      NodeCursor nodes = graph.nodes();
      while (nodes.ok()) {
        Node node = nodes.node();
        graph.setCenterLocation(node, mirrorVertically(graph.getCenterLocation(node), bbox));
        nodes.next();
      }
      
      EdgeCursor edges = graph.edges();
      while (edges.ok()) {
        Edge e = edges.edge();
        
        Location srcPort = graph.getSourcePortOffset(e);
        graph.setSourcePortOffset(e, new Location(srcPort.getX(), -srcPort.getY()));
        
        Location tgtPort = graph.getTargetPortOffset(e);
        graph.setTargetPortOffset(e, new Location(tgtPort.getX(), -tgtPort.getY()));
        
        ArrayList points = new ArrayList();
        for (PointIterator it = graph.getPoints(e).points(); it.ok(); it.next())
        {
          points.add(mirrorVertically(it.point(), bbox));
        }
        graph.setPoints(e, new Bundle(points));
        edges.next();
      }
      break;
    }
    
    // Mirrors across the vertical center line; ports negate x, and the single list is cleared and
    // reused for each edge.
    case 1: {
      NodeCursor nodes = graph.nodes();
      while (nodes.ok()) {
        Node node = nodes.node();
        graph.setCenterLocation(node, mirrorHorizontally(graph.getCenterLocation(node), bbox));
        nodes.next();
      }
      
      ArrayList points = new ArrayList();
      EdgeCursor edges = graph.edges();
      while (edges.ok()) {
        Edge e = edges.edge();
        
        Location srcPort = graph.getSourcePortOffset(e);
        graph.setSourcePortOffset(e, new Location(-srcPort.getX(), srcPort.getY()));

        Location tgtPort = graph.getTargetPortOffset(e);
        graph.setTargetPortOffset(e, new Location(-tgtPort.getX(), tgtPort.getY()));

        points.clear();
        for (PointIterator it = graph.getPoints(e).points(); it.ok(); it.next())
        {
          points.add(mirrorHorizontally(it.point(), bbox));
        }
        graph.setPoints(e, new Bundle(points));
        edges.next();
      }
      break;
    }
    
    case 2: 
      // Compact mode picks its own angle and ignores rotationAngle.
      if (this.compact) {
        compactGraph(graph, this.spacingX, this.spacingY);
      } else {
        rotateGraph(graph, this.rotationAngle, bbox);
      }
      break;
    
    case 3: {
      // scale around the center of the bounding box
      AffineTransform transform = new AffineTransform();
      // The int division rounds half the width down, so a box at x 0 with width 5 gives a center x
      // of 2.
      double midX = bbox.x + bbox.width / 2;
      double midY = bbox.y + bbox.height / 2;
      ArrayList edgePoints = new ArrayList();
      Point2D p = new Point2D.Double();
      
      // Translate, scale and translate back, so the box center stays fixed: with center (50, 50)
      // and scale 2, the point (60, 50) maps to (70, 50).
      transform.translate(midX, midY);
      transform.scale(this.scaleX, this.scaleY);
      transform.translate(-midX, -midY);
      
      NodeCursor nodes = graph.nodes();
      while (nodes.ok()) {
        Node v = nodes.node();
        p.setLocation(graph.getCenterX(v), graph.getCenterY(v));
        transform.transform(p, p);
        if (this.scaleNodes) {
          // Sizes and offsets scale with the raw factors, without the translation, because ports
          // are measured from the node center.
          graph.setSize(v, graph.getWidth(v) * this.scaleX, graph.getHeight(v) * this.scaleY);
          EdgeCursor adjEdges = v.edges();
          while (adjEdges.ok()) {
            Edge e = adjEdges.edge();
            Node opposite = e.source();
            // Source and target are tested separately, so a self-loop on v gets both of its port
            // offsets scaled.
            if (opposite == v)
            {
              Location srcPort = graph.getSourcePortOffset(e);
              graph.setSourcePortOffset(e, new Location(srcPort.x * this.scaleX, srcPort.y * this.scaleY));
            }
            
            if (e.target() == v)
            {
              Location tgtPort = graph.getTargetPortOffset(e);
              graph.setTargetPortOffset(e, new Location(tgtPort.x * this.scaleX, tgtPort.y * this.scaleY));
            }
            adjEdges.next();
          }
        }
        // The center is set only after resizing, so the node ends up centered on the transformed
        // point.
        graph.setCenter(v, p.getX(), p.getY());
        nodes.next();
      }
      
      EdgeCursor edges = graph.edges();
      while (edges.ok()) {
        Edge e = edges.edge();
        
        edgePoints.clear();
        for (PointIterator it = graph.getPoints(e).points(); it.ok(); it.next())
        {
          Location b = it.point();
          p.setLocation(b.getX(), b.getY());
          transform.transform(p, p);
          edgePoints.add(new Location(p.getX(), p.getY()));
        }
        graph.setPoints(e, new Bundle(edgePoints));
        edges.next();
      }
      break;
    }
    case 4: 
      // Shifts only through PointUtil.moveNodes, by the offsets given by setOffsetX and
      // setOffsetY, with no scaling.
      PointUtil.moveNodes(graph, graph.nodes(), getOffsetX(), getOffsetY());
    }
    
  }
  

  /**
   * Rotates every node center and bend point about the center of bb. The angle passes through
   * Geometry.toRadians.
   */
  private static void rotateGraph(LayoutGraph graph, double rotation, Rectangle bb)
  {
    AffineTransform transform = new AffineTransform();
    double midX = bb.x + bb.width / 2;
    double midY = bb.y + bb.height / 2;
    ArrayList edgePoints = new ArrayList();
    Point2D p = new Point2D.Double();
    

    transform.translate(midX, midY);
    transform.rotate(Geometry.toRadians(rotation));
    transform.translate(-midX, -midY);
    

    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      Node v = nodes.node();
      p.setLocation(graph.getCenterX(v), graph.getCenterY(v));
      transform.transform(p, p);
      graph.setCenter(v, p.getX(), p.getY());
      nodes.next();
    }
    
    EdgeCursor edges = graph.edges();
    while (edges.ok()) {
      Edge e = edges.edge();
      
      Location srcPort = graph.getSourcePortOffset(e);
      p.setLocation(srcPort.getX(), srcPort.getY());
      // deltaTransform applies only the rotation part, without the translation, which fits port
      // offsets because they are relative to the node center.
      transform.deltaTransform(p, p);
      graph.setSourcePortOffset(e, new Location(p.getX(), p.getY()));
      
      Location tgtPort = graph.getTargetPortOffset(e);
      p.setLocation(tgtPort.getX(), tgtPort.getY());
      transform.deltaTransform(p, p);
      graph.setTargetPortOffset(e, new Location(p.getX(), p.getY()));
      
      edgePoints.clear();
      for (PointIterator it = graph.getPoints(e).points(); it.ok(); it.next())
      {
        Location b = it.point();
        p.setLocation(b.getX(), b.getY());
        transform.transform(p, p);
        edgePoints.add(new Location(p.getX(), p.getY()));
      }
      graph.setPoints(e, new Bundle(edgePoints));
      edges.next();
    }
  }
  

  /**
   * Returns the chosen angle in degrees, so a caller can undo it or reuse it. The graph's current
   * bounding box serves as the pivot.
   */
  public static double compactGraph(LayoutGraph graph, double xSpacing, double ySpacing)
  {
    double bestRotation = computeCompactionDistance(graph, xSpacing, ySpacing);
    
    rotateGraph(graph, bestRotation, graph.getBoundingBox());
    return bestRotation;
  }
  

  /**
   * Despite its name, returns an angle in degrees, not a distance. It tries 0, 10, ... 350 and
   * keeps the angle where width times ySpacing is closest to xSpacing times height. Example: an
   * extent of 141 by 100 with spacings 1.41 and 1 gives |141 - 141| = 0. Ties keep the earlier
   * angle because the test is a strict less-than. With zero or one node the result is 0.
   */
  public static double computeCompactionDistance(LayoutGraph graph, double xSpacing, double ySpacing)
  {
    if (graph.nodeCount() > 1) {
      ChainList l = collectPoints(graph);
      
      double min = Double.MAX_VALUE;
      double pi = 0.0D;
      double angle = 0.0D;
      while (angle < 360.0D) {
        Point2DOffset p = computeRotatedBounds(l, angle);
        double rest = Math.abs(p.getWidth() * ySpacing - xSpacing * p.getHeight());
        if (rest < min) {
          min = rest;
          pi = angle;
        }
        angle += 10.0D;
      }
      return pi;
    }
    return 0.0D;
  }
  

  // node centers and edge points
  private static ChainList collectPoints(LayoutGraph graph)
  {
    // Collects node centers and every edge point, then returns what Geometry.convexHull makes of
    // that list, so later steps loop over fewer points.
    ChainList l = new ChainList();
    

    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      NodeLayout ld = graph.getNodeLayout(nc.node());
      l.add(new Location(ld.getX() + ld.getWidth() / 2.0D, ld.getY() + ld.getHeight() / 2.0D));
      
      nc.next();
    }
    
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      EdgeLayout el = graph.getEdgeLayout(ec.edge());
      for (int i = 0; i < el.pointCount(); i++) {
        l.add(el.getPoint(i));
      }
      ec.next();
    }
    return Geometry.convexHull(l);
  }
  

  /**
   * Rotates each point about the origin and returns the width and height of the result's
   * axis-aligned extent. The pivot does not matter here, because only the extent is measured.
   */
  private static Point2DOffset computeRotatedBounds(ChainList pts, double rotation)
  {
    double rotationRadians = Geometry.toRadians(rotation);
    
    double minX = Double.MAX_VALUE;double maxX = -Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;double maxY = -Double.MAX_VALUE;
    double cosRot = Math.cos(rotationRadians);
    double sinRot = Math.sin(rotationRadians);
    for (ElementCursor ec = pts.cursor(); ec.ok(); ec.next()) {
      Location p = (Location)ec.current();
      double ptX = p.getX() * cosRot - p.getY() * sinRot;
      double ptY = p.getX() * sinRot + p.getY() * cosRot;
      if (ptX < minX) minX = ptX;
      if (ptY < minY) minY = ptY;
      if (ptX > maxX) maxX = ptX;
      if (ptY > maxY) maxY = ptY;
    }
    return new Point2DOffset(maxX - minX, maxY - minY);
  }
  

  /**
   * Scales coordinates so the span between the extreme nodes' centers fills the target less half
   * of those nodes' sizes, then moves the bounding box's top-left corner to the target's corner.
   * Example: a center span of 100, a target width of 220, and edge nodes 20 wide give an inner
   * width of 200 and an x scale of 2. Returns {xScale, yScale}; with no nodes this is {0, 0},
   * untouched.
   */
  public static double[] fitToRectangle(LayoutGraph graph, Rectangle target)
  {
    double[] scales = new double[2];
    if (graph.nodeCount() == 0) {
      return scales;
    }
    

    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    
    Node minXNode = null;
    Node maxXNode = null;
    Node minYNode = null;
    Node maxYNode = null;
    
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      NodeLayout layout = graph.getNodeLayout(node);
      if (layout.getX() < minX) {
        minX = layout.getX();
        minXNode = node;
      }
      if (layout.getX() + layout.getWidth() > maxX) {
        maxX = layout.getX() + layout.getWidth();
        maxXNode = node;
      }
      if (layout.getY() < minY) {
        minY = layout.getY();
        minYNode = node;
      }
      if (layout.getY() + layout.getHeight() > maxY) {
        maxY = layout.getY() + layout.getHeight();
        maxYNode = node;
      }
      nc.next();
    }
    
    // The rectangle spans node centers, not outer edges, which is why the target is shrunk by half
    // the node sizes just below.
    Rectangle rc = new Rectangle((int)graph.getCenterX(minXNode), (int)graph.getCenterY(minYNode), (int)(graph.getCenterX(maxXNode) - graph.getCenterX(minXNode)), (int)(graph.getCenterY(maxYNode) - graph.getCenterY(minYNode)));
    

    double minXNodeWidth = graph.getWidth(minXNode);
    double maxXNodeWidth = graph.getWidth(maxXNode);
    double minYNodeHeight = graph.getHeight(minYNode);
    double maxYNodeHeight = graph.getHeight(maxYNode);
    
    double leftIndent = minXNodeWidth / 2.0D;
    double rightIndent = maxXNodeWidth / 2.0D;
    double topIndent = minYNodeHeight / 2.0D;
    double bottomIndent = maxYNodeHeight / 2.0D;
    
    Rectangle nrc = new Rectangle((int)(target.x + leftIndent), (int)(target.y + rightIndent), (int)(target.width - leftIndent - rightIndent), (int)(target.height - topIndent - bottomIndent));
    

    // A center span of 1 or less on either axis would make the division meaningless, so {1, 1} is
    // returned and the graph is left as it is.
    if ((rc.width <= 1) || (rc.height <= 1)) {
      scales[0] = 1.0D;
      scales[1] = 1.0D;
    } else {
      double xScale = (double) nrc.width / rc.width;
      double yScale = (double) nrc.height / rc.height;
      
      scales[0] = xScale;
      scales[1] = yScale;
      
      nc = graph.nodes();
      while (nc.ok()) {
        Node node = nc.node();
        // Multiplies about the origin, not about a center; the translate at the end puts the graph
        // back in place.
        graph.setCenter(node, graph.getCenterX(node) * xScale, graph.getCenterY(node) * yScale);
        nc.next();
      }
      ArrayList points = new ArrayList();
      EdgeCursor ec = graph.edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        points.clear();
        for (PointIterator it = graph.getPoints(e).points(); it.ok(); it.next())
        {
          Location loc = it.point();
          points.add(new Location(loc.x * xScale, loc.y * yScale));
        }
        graph.setPoints(e, new Bundle(points));
        ec.next();
      }
      Rectangle bounds = graph.getBoundingBox();
      translateGraph(graph, target.x - bounds.x, target.y - bounds.y);
    }
    return scales;
  }
  

  /**
   * Fits a graph in the given area by shrinking only, never enlarging, and recenters it only if it
   * still sticks out. The process stops early when the graph is empty or any node is wider or
   * taller than the area.
   */
  public static void fitAndCenter(LayoutGraph graph, double x, double y, double width, double height)
  {
    Rectangle2D.Double rc = new Rectangle2D.Double(x, y, width, height);
    if (graph.elementCount() == 0) {
      return;
    }
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      // a node larger than the target area cannot be fitted
      if ((graph.getWidth(node) > width) || (graph.getHeight(node) > height)) {
        return;
      }
      minX = Math.min(minX, graph.getCenterX(node));
      minY = Math.min(minY, graph.getCenterY(node));
      maxX = Math.max(maxX, graph.getCenterX(node));
      maxY = Math.max(maxY, graph.getCenterY(node));
      nc.next();
    }
    

    // The midpoint is taken between the extreme node centers, not between their outer edges.
    double midX = minX + (maxX - minX) / 2.0D;
    double midY = minY + (maxY - minY) / 2.0D;
    double widthHalf = width / 2.0D;
    double heightHalf = height / 2.0D;
    
    double factorX = 1.0D;
    double factorY = 1.0D;
    boolean requiresScaling = false;
    nc = graph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      double dx = Math.abs(midX - graph.getCenterX(node));
      double dy = Math.abs(midY - graph.getCenterY(node));
      // Each node allows a factor of (half area minus half node size) divided by its distance from
      // the midpoint. For example, a width of 100, a node width of 20 and dx 80 give (50 - 10) /
      // 80 = 0.5. Starting the minimum at 1 keeps the factor from growing above 1.
      double maxFactorX = widthHalf - graph.getWidth(node) / 2.0D;
      double maxFactorY = heightHalf - graph.getHeight(node) / 2.0D;
      factorX = Math.min(factorX, maxFactorX / dx);
      factorY = Math.min(factorY, maxFactorY / dy);
      nc.next();
    }
    if ((factorX < 1.0D) || (factorY < 1.0D)) {
      requiresScaling = true;
    }
    OrientationLayouter ol;
    if (requiresScaling) {
      // A fresh instance has no core layouter, so doLayout only applies the center-based scaling,
      // with node sizes kept.
      ol = new OrientationLayouter();
      ol.setMode(3);
      ol.setScale(factorX, factorY);
      ol.setScaleNodes(false);
      ol.doLayout(graph);
    }
    

    Rectangle2D bounds = PointUtil.getBoundingBox(graph, graph.nodes(), graph.edges());
    // The move aligns the bounding box center with the area center, and only runs when the box is
    // not already inside the area.
    if (!rc.contains(bounds)) {
      PointUtil.moveNodes(graph, graph.nodes(), rc.getCenterX() - bounds.getCenterX(), rc.getCenterY() - bounds.getCenterY());
    }
  }
  

  /**
   * Shifts node centers and bend points by the same amount; port offsets are relative to their
   * nodes, so they move with them.
   */
  public static void translateGraph(LayoutGraph graph, double dx, double dy)
  {
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      graph.setCenter(node, graph.getCenterX(node) + dx, graph.getCenterY(node) + dy);
      
      nc.next();
    }
    ArrayList points = new ArrayList();
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      points.clear();
      for (PointIterator it = graph.getPoints(e).points(); it.ok(); it.next())
      {
        Location loc = it.point();
        points.add(new Location(loc.x + dx, loc.y + dy));
      }
      graph.setPoints(e, new Bundle(points));
      
      ec.next();
    }
  }
  

  private static Location mirrorVertically(Location l, Rectangle bounds)
  {
    // Reflects y across the box's middle: with y 10, height 40 and point y 15, the result is 20 +
    // 40 - 15 = 45.
    return new Location(l.x, 2 * bounds.y + bounds.height - l.y);
  }
  

  private static Location mirrorHorizontally(Location l, Rectangle bounds)
  {
    // Reflects x across the box's middle in the same way; for example, x 0 and width 100 map 30 to
    // 70.
    return new Location(2 * bounds.x + bounds.width - l.x, l.y);
  }
  

  /**
   * The layout step installed by the constructor: it delegates to the BaseLayouter methods and
   * adds one follow-up pass.
   */
  private static final class LayerStep
    extends BaseLayouter
  {
    LayerStep() {}
    

    public boolean isApplicable(LayoutGraph graph)
    {
      return super.checkGraph(graph);
    }
    
    public void apply(LayoutGraph graph) {
      // After the base layout, a Counter is run on the graph only when ReachabilityChecker.check
      // returns false for it.
      super.layoutGraph(graph);
      
      if (!ReachabilityChecker.check(graph)) {
        new Counter().apply(graph);
      }
    }
  }
  
  public static int unusedFlag;
}
