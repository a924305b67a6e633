package layout.tree;

import y.base.Edge;
import y.base.Node;
import y.geom.PointLocation;
import layout.sequence.EdgeLayout;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import layout.sequence.PortConstraints;

/**
 * Alters an existing edge routing by repositioning the
 * end points of the connections at a node ("ports") side.
 */
public class PortPlacer implements EdgeRouteApplier {

  /**
   * Mode that places ports according to the port constraints of the edges.
   */
  public final static byte ADJACENT = 1;
  /**
   * Mode that spreads the ports evenly along one border of the node.
   */
  public final static byte TOP = 2;
  /**
   * Mode that spreads the ports evenly along one border of the node.
   */
  public final static byte BOTTOM = 3;
  /**
   * Mode that spreads the ports evenly along one border of the node.
   */
  public final static byte LEFT = 4;
  /**
   * Mode that spreads the ports evenly along one border of the node.
   */
  public final static byte RIGHT = 5;

  /**
   * Mode that places all ports at the center of the node.
   */
  public final static byte CENTER = 0;

  private byte mode;
  private double spacing;
  private boolean reversed;

  /**
   * Creates a new instance based on {@link #CENTER}
   * and a spacing factor of <code>0.5</code>.
   */
  public PortPlacer() {
    this(CENTER, 0.5);
  }

  /**
   * Creates a new instance based on the specified mode
   * and a spacing factor of <code>0.5</code>.
   */
  public PortPlacer(byte mode) {
    this(mode, 0.5);
  }

  /**
   * Creates a new instance based on the specified mode and spacing factor.
   */
  public PortPlacer(byte mode, double spacing) {
    this.mode = mode;
    this.spacing = spacing;
    this.reversed = false;
  }

  public void applyToEdge(final LayoutGraph graph, final Node owner) {
    // The self edge gets its target point from placePort first. The loop below still counts every
    // edge, so indices follow the node's edge order.
    if (owner.getSelfEdge() != null) {
      placePort(graph, owner, owner.getSelfEdge());
    }
    int idx = 0;
    for (Edge edge = owner.getFirstEdge(); edge != null; edge = edge.getNextEdge(), ++idx) {
      placePortAt(graph, owner, edge, idx);
    }
  }

  /**
   * Places the port of the specified <code>edge</code> at the owner node.
   * Unless the mode is {@link #ADJACENT}, the port is put at the center;
   * otherwise the port constraints of the edge decide the side.
   */
  protected void placePort(LayoutGraph graph, Node owner, Edge edge) {
    EdgeLayout el = graph.getEdgeLayout(edge);
    switch (mode) {
      case ADJACENT:
        PortConstraints constraints = findConstraint(graph, edge);
        // Order of checks: an unconstrained port is kept, a null or empty constraint goes to the
        // center, otherwise top, right, bottom, left is the precedence.
        if ((constraints != null) && (constraints.isUnconstrained())) {
          // the port is left unchanged
        } else if ((constraints == null) || (constraints.isEmpty())) {
          el.setTargetPoint(PointLocation.CENTER);
        } else {
          NodeLayout nl = graph.getNodeLayout(owner);
          if (constraints.hasTop()) {
            el.setTargetPoint(new PointLocation(0, -nl.getHeight() * 0.5));
          } else if (constraints.hasRight()) {
            el.setTargetPoint(new PointLocation(nl.getWidth() * 0.5, 0));
          } else if (constraints.hasBottom()) {
            el.setTargetPoint(new PointLocation(0, nl.getHeight() * 0.5));
          } else {
            el.setTargetPoint(new PointLocation(-nl.getWidth() * 0.5, 0));
          }
        }
        break;
      default:
        el.setTargetPoint(PointLocation.CENTER);
        break;
    }
  }

  /**
   * Places the port of the <code>idx</code>-th outgoing <code>edge</code>
   * of the owner node according to the current mode.
   */
  protected void placePortAt(LayoutGraph graph, Node owner, Edge edge, int idx) {
    EdgeLayout el = graph.getEdgeLayout(edge);
    NodeLayout nl = graph.getNodeLayout(owner);
    double width = nl.getWidth();
    double height = nl.getHeight();
    // Spacing is divided over the node's whole degree, so every edge takes a slot along the
    // border.
    int degree = owner.getDegree();
    // Reversing mirrors the offsets around the node center.
    int dir = reversed ? -1 : 1;
    switch (mode) {
      case CENTER:
        el.setSourcePoint(PointLocation.CENTER);
        break;
      case TOP:
        {
          double sp = computeSpacing(width, degree);
          double step = computeStep(width, degree, sp);
          // With width 100, 3 edges and spacing 0.5, sp is 16.67 and step is 33.33, so the ports
          // sit at x = -33.3, 0 and 33.3 from the center.
          el.setSourcePoint(new PointLocation(dir * (sp + idx * step - width / 2d) , -height / 2d));
        }
        break;
      case BOTTOM:
        {
          double sp = computeSpacing(width, degree);
          double step = computeStep(width, degree, sp);
          el.setSourcePoint(new PointLocation(dir * (sp + idx * step - width / 2d), height / 2d));
        }
        break;
      case LEFT:
        {
          double sp = computeSpacing(height, degree);
          double step = computeStep(height, degree, sp);
          el.setSourcePoint(new PointLocation(-width / 2d, dir * (sp + idx * step - height / 2d)));
        }
        break;
      case RIGHT:
        {
          double sp = computeSpacing(height, degree);
          double step = computeStep(height, degree, sp);
          el.setSourcePoint(new PointLocation(width / 2d, dir * (sp + idx * step - height / 2d)));
        }
        break;
      case ADJACENT:
        PortConstraints constraints = findConstraintAt(graph, edge, idx);
        if ((constraints != null) && (constraints.isUnconstrained())) {
          // the port is left unchanged
        } else if ((constraints == null) || (constraints.isEmpty())) {
          el.setSourcePoint(PointLocation.CENTER);
        } else {
          if (constraints.hasTop()) {
            el.setSourcePoint(new PointLocation(0, -nl.getHeight() * 0.5));
          } else if (constraints.hasRight()) {
            el.setSourcePoint(new PointLocation(nl.getWidth() * 0.5, 0));
          } else if (constraints.hasBottom()) {
            el.setSourcePoint(new PointLocation(0, nl.getHeight() * 0.5));
          } else {
            el.setSourcePoint(new PointLocation(-nl.getWidth() * 0.5, 0));
          }
        }
        break;
    }    
  }

  /**
   * Computes the offset of the first port from the start of the border.
   */
  protected double computeSpacing(double size, int degree) {
    if (degree <= 1) {
      // A single port sits in the middle of the border.
      return size * 0.5;
    }
    // The margin is spacing times the gap, with gap = size / (degree - 1 + 2 * spacing). Spacing 0
    // puts the outer ports at the corners. Degree is at least 2 here, so the divisor stays
    // positive for any spacing above -0.5.
    return spacing * (size / (((degree - 1) + (2 * spacing))));
  }

  /**
   * Computes space between ports.
   */
  protected double computeStep(double size, int degree, double spacing) {
    if (degree <= 1) {
      return 0;
    }
    // Ports are spread evenly over the border length left after the two margins; the step equals
    // the gap from computeSpacing.
    return (size - 2d * spacing) / (degree - 1);
  }

  /**
   * Returns the port constraints used for the outgoing <code>edge</code>
   * at the given index.
   */
  protected PortConstraints findConstraintAt(LayoutGraph graph, Edge edge, int idx) {
    return PortConstraints.forEdge(graph, edge);
  }

  /**
   * Returns the port constraints used for the specified <code>edge</code>
   * in {@link #placePort(LayoutGraph, Node, Edge)}.
   */
  protected PortConstraints findConstraint(LayoutGraph graph, Edge edge) {
    return PortConstraints.ofEdge(graph, edge);
  }

  /**
   * Returns the placement mode.
   */
  public byte getMode() {
    return mode;
  }

  /**
   * Sets the placement mode.
   */
  public void setMode(byte mode) {
    this.mode = mode;
  }

  /**
   * Returns the spacing factor.
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Sets the spacing factor.
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns whether ports along a border are placed in reverse order.
   */
  public boolean isReversed() {
    return reversed;
  }

  /**
   * Sets whether ports along a border are placed in reverse order.
   */
  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }
}
