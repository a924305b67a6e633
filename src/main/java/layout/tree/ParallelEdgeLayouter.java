package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import y.base.Edge;
import y.base.Node;
import y.geom.PointLocation;
import layout.sequence.EdgeLayout;
import layout.sequence.PointUtil;

/**
 * Packs the subtrees of a node as boxes into a rectangle whose shape
 * follows the configured ratio.
 */
public class ParallelEdgeLayouter extends EdgeRouter implements SortedLayouter {

  public final static byte TOP = 1;

  public final static byte LEFT = 4;

  public final static byte BOTTOM = 3;

  public final static byte RIGHT = 2;

  private boolean flipped = false;
  private double nodeWidth = 40;
  private double nodeHeight = 40;
  private double scale;
  private byte side;

  /**
   * Creates a new instance of ParallelEdgeLayouter.
   */
  public ParallelEdgeLayouter() {
    // Defaults: boxes packed transposed, ratio 1.0, side TOP, and 40 by 40 spacing added to every
    // child box.
    this(false, 1.0, TOP, 40, 40);
  }

  /**
   * Creates a new instance of ParallelEdgeLayouter with the given configuration.
   */
  public ParallelEdgeLayouter(boolean flipped, double scale, byte side, double nodeWidth, double nodeHeight) {
    this.flipped = flipped;
    this.nodeWidth = nodeWidth;
    this.nodeHeight = nodeHeight;
    // Goes through the setter so that the constructor also rejects a non-positive scale.
    setScale(scale);
    setSide(side);
  }

  protected byte getEdgeType(Node source) {
    return flipped ? ROOT : BOTTOM_SIDE;
  }

  protected PortContext.PortData createEdgeData(Node node, byte edgeOrientation) {
    PortContext.PortData nodeData;
    double halfWidth = nodeWidth * 0.5;
    double halfHeight = nodeHeight * 0.5;
    graph.getNodeLayout(node);
    if (node.getDegree() == 0) {
      nodeData = createNodeData(node);
    } else {
      nodeData = createNodeData(node);
      nodeData.getBox();

      // One box per edge, filled in edge order; the second loop relies on walking the edges in the
      // same order so that the counter picks the matching box.
      Rectangle2D.Double edgeBoxes[] = new Rectangle2D.Double[node.getDegree()];
      Rectangle2D nodeBox = new Rectangle2D.Double();
      int counter = 0;
      for (Edge edge = node.getFirstEdge(); edge != null; edge = edge.getNextEdge()) {
        Node source = edge.getTarget();
        PortContext.PortData portData = getSourceData(source);
        EdgeLayout el = graph.getEdgeLayout(edge);
        el.clear();
        Rectangle2D box1 = portData.getBox();
        // without flipping, width and height of the child box are swapped
        if (this.flipped) {
          edgeBoxes[counter++] = new Rectangle2D.Double(0, 0, box1.getWidth() + nodeWidth, box1.getHeight() + nodeHeight);
        } else {
          // For example, a child box 100 wide and 30 high with 40 by 40 spacing is packed as 70
          // wide and 140 high.
          edgeBoxes[counter++] = new Rectangle2D.Double(0, 0, box1.getHeight() + nodeHeight, box1.getWidth() + nodeWidth);
        }
      }
      if (this.flipped) {
        PointUtil.arrange(edgeBoxes, nodeBox, scale, this.side);
      } else {
        // The boxes are transposed here, so the ratio is inverted to match; scale 2 packs with
        // 0.5. setScale keeps scale positive, so the division is defined.
        PointUtil.arrange(edgeBoxes, nodeBox, 1 / scale, this.side);
      }
      if (this.flipped) {
        nodeData.translate(-nodeData.getWidth() + nodeBox.getX() - halfWidth, -nodeData.getHeight() + nodeBox.getY() - halfHeight);
      } else {
        // X and y of the packed area are swapped back because the boxes were packed transposed.
        nodeData.translate(-nodeData.getWidth() + nodeBox.getY() - halfWidth, -nodeData.getHeight() + nodeBox.getX() - halfHeight);
      }

      // Reset so the second pass indexes edgeBoxes in the same order as the first.
      counter = 0;
      for (Edge edge = node.getFirstEdge(); edge != null; edge = edge.getNextEdge()) {
        Node source = edge.getTarget();
        PortContext.PortData portData = getSourceData(source);
        Rectangle2D.Double box2 = edgeBoxes[counter++];
        if (this.flipped) {
          portData.translate(-portData.getX() + box2.x + halfWidth, -portData.getY() + box2.y + halfHeight);
        } else {
          // Box coordinates are swapped back for the same reason as the node translation above.
          portData.translate(-portData.getX() + box2.y + halfWidth, -portData.getY() + box2.x + halfHeight);
        }
        EdgeLayout el = graph.getEdgeLayout(edge);
        el.clear();
        if (this.flipped) {
          el.addBend(graph.getPortData(edge).anchorX, box2.y);
          el.addBend(portData.getMaxX(), box2.y);
        } else {
          el.addBend(box2.y, graph.getPortData(edge).anchorY);
          el.addBend(box2.y, portData.getMaxY());
        }
        portData.setLayout(el);
        portData.attach(graph, edge);
        nodeData.add(portData);
      }
    }
    // Only the TOP and RIGHT orientations move the node for a self-loop; any other orientation
    // leaves nodeData as laid out.
    if (node.getSelfLoopCount() > 0) {
      PointLocation location = graph.getPortLocation(node.getSelfEdge());
      switch (edgeOrientation) {
        case TOP:
          nodeData.moveTo(location.x, nodeData.getY() - halfHeight);
          nodeData.commit();
          break;
        case RIGHT:
          nodeData.moveTo(nodeData.getX() - halfWidth, location.y);
          nodeData.commit();
          break;
        default:
      }
    }
    return nodeData;
  }

  /**
   * Returns whether child boxes are packed with their own width and height.
   * Otherwise width and height are swapped.
   */
  public boolean isFlipped() {
    return flipped;
  }

  /**
   * Sets whether child boxes are packed with their own width and height.
   */
  public void setFlipped(boolean flipped) {
    this.flipped = flipped;
  }

  /**
   * Returns the spacing added to the height of each child box.
   */
  public double getNodeHeight() {
    return nodeHeight;
  }

  /**
   * Changes the spacing added to the height of each child box.
   */
  public void setNodeHeight(final double nodeHeight) {
    this.nodeHeight = nodeHeight;
  }

  /**
   * Returns the spacing added to the width of each child box.
   */
  public double getNodeWidth() {
    return nodeWidth;
  }

  /**
   * Changes the spacing added to the width of each child box.
   */
  public void setNodeWidth(final double nodeWidth) {
    this.nodeWidth = nodeWidth;
  }

  /**
   * Returns the ratio used to pack the child boxes.
   */
  public double getScale() {
    return scale;
  }

  /**
   * Changes the ratio used to pack the child boxes. The ratio must be positive.
   */
  public void setScale(final double scale) {
    // Zero is rejected as well, because the unflipped packing divides by the scale.
    if (scale <= 0) {
      throw new IllegalArgumentException();
    }
    this.scale = scale;
  }

  public byte getSide() {
    return side;
  }

  public void setSide(final byte side) {
    this.side = side;
  }

  public Comparator getComparator() {
    // The position comparator gets the inverted flip flag.
    return new Comparators.PositionComparator(!isFlipped());
  }
}
