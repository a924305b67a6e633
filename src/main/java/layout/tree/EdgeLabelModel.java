/*
 * Places a node's children, and the edges to them, as one block and supplies the order in which
 * edges are sorted. createEdgeData takes the node's port data and each child's, and chains the
 * children one after another along x (positions 0 and 2) or along y (any other position). It then
 * moves the parent by a shift that depends on the alignment and, in mode 1, works out the heights
 * of the two bends each edge gets. The children's data are merged into the parent's, and each edge
 * is rerouted through placeNode and applyOffsets. When the node has its own edge, placeAtEdge then
 * moves the result beside it according to that edge's port constraints. Every method reads the
 * shared configuration fields and the graph field that this class does not declare, and paths are
 * cleared while the children are chained but are built again only after the parent has been
 * placed.
 */
package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import y.util.Comparators;
import y.b.Location;
import y.b.Point2;
import layout.sequence.EdgeLayout;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import layout.sequence.PortConstraints;
import y.d.Edge;
import y.d.Node;

/**
 * The configuration fields are read on every call to createEdgeData, so a setter call changes only
 * the passes that run after it.
 */
public class EdgeLabelModel extends EdgeRouter implements SortedLayouter, Cloneable {
   /**
    * isHorizontal treats 0 and 2 as horizontal, and every other value takes the vertical branch of
    * createEdgeData. POSITION_DEFAULT and POSITION_START share the value 0.
    */
   public static final byte POSITION_LEFT = 1;
   public static final byte POSITION_RIGHT = 3;
   public static final byte POSITION_CENTER = 2;
   public static final byte POSITION_DEFAULT = 0;
   public static final byte POSITION_START = 0;
   /**
    * The alignment switch in createEdgeData has cases 0, 1 and 3 through 7. Any other value,
    * including ALIGN_BOTTOM's 2, falls to the default, which centers the parent on the span of its
    * children.
    */
   public static final byte ALIGN_TOP = 1;
   public static final byte ALIGN_BOTTOM = 2;
   public static final byte ALIGN_LEFT = 3;
   public static final byte ALIGN_RIGHT = 4;
   public static final byte ALIGN_JUSTIFIED = 5;
   public static final byte ALIGN_ON_PATH = 6;
   public static final byte ALIGN_SPREAD = 7;
   /**
    * In mode 1 each edge gets two bends, and the margins and slope are applied. Mode 2 gives one
    * bend. Mode 3 leaves edge layouts untouched and makes getEdgeType return -2. Any other value
    * clears each edge layout without adding points.
    */
   public static final byte MODE_FIXED = 1;
   public static final byte MODE_ANCHORED = 2;
   public static final byte MODE_FREE = 3;
   public static final byte MODE_SEGMENT = 4;
   private static final int INDEX_FIRST = 0;
   private static final int INDEX_SECOND = 1;
   private static final int INDEX_THIRD = 2;
   private static final int INDEX_FOURTH = 3;
   /**
    * In horizontal layouts labelWidth sets the parent's offset along y, while labelHeight sets the
    * gap between children along x. Vertical layouts swap the two roles.
    */
   private double labelWidth;
   private double labelHeight;
   /**
    * marginBefore, marginAfter, scaleFactor and minDistance are read only in mode 1, where they
    * size the band that holds the bends.
    */
   private double marginBefore;
   private double marginAfter;
   private double scaleFactor;
   private double minDistance;
   private byte position;
   private byte alignment;
   private byte mode;
   /**
    * These are static, so both comparator objects, and any sign set on them, are shared by every
    * EdgeLabelModel.
    */
   private static final Comparator ascendingComparator = new EdgeComparator(true);
   private static final Comparator descendingComparator = new EdgeComparator(false);

   /**
    * Position 0, alignment 2 (the switch default), mode 1 and a 40 by 40 label. Margins, scale and
    * minimum distance stay 0, so the slope height in mode 1 is 0 until they are set: max(maxDelta
    * * 0, 0) = 0.
    */
   public EdgeLabelModel() {
      this((byte)0, (byte)2, (byte)1, 40.0D, 40.0D);
   }

   /**
    * Uses alignment 2 and mode 1.
    */
   public EdgeLabelModel(byte position, double labelWidth, double labelHeight) {
      this(position, (byte)2, (byte)1, labelWidth, labelHeight);
   }

   /**
    * Uses mode 1.
    */
   public EdgeLabelModel(byte position, byte alignment, double labelWidth, double labelHeight) {
      this(position, alignment, (byte)1, labelWidth, labelHeight);
   }

   /**
    * Zeroes the margins, the scale factor and the minimum distance.
    */
   public EdgeLabelModel(byte position, byte alignment, byte mode, double labelWidth, double labelHeight) {
      this(position, alignment, mode, labelWidth, labelHeight, 0.0D, 0.0D, 0.0D, 0.0D);
   }

   public EdgeLabelModel(byte position, byte alignment, byte mode, double labelWidth, double labelHeight, double marginBefore, double marginAfter, double scaleFactor, double minDistance) {
      this.position = 0;
      this.alignment = 1;
      this.mode = 1;
      this.position = position;
      this.alignment = alignment;
      this.mode = mode;
      this.labelWidth = labelWidth;
      this.labelHeight = labelHeight;
      this.marginBefore = marginBefore;
      this.marginAfter = marginAfter;
      this.scaleFactor = scaleFactor;
      this.minDistance = minDistance;
   }

   /**
    * Returns the node's port data after its children have been chained, the parent aligned against
    * them, every edge rerouted and added, and the block placed beside the node's own edge. The
    * child data are fetched through getSourceData, so the children are expected to have been
    * processed already. The edgeType argument is passed on only to placeAtEdge.
    */
   protected PortContext.PortData createEdgeData(Node node, byte edgeType) {
      NodeLayout nl = this.graph.getNodeLayout(node);
      PortContext.PortData portData;
      // A leaf keeps its target data unchanged, and only the placeAtEdge step below can move it.
      if (node.getDegree() == 0) {
         portData = this.getTargetData(node);
      } else {
         // childrenData starts as null. The first child's data object becomes the accumulator, and
         // each later child is merged into it.
         PortContext.PortData childrenData = null;
         portData = this.getTargetData(node);
         // Read before any translation here; every alignment case measures the parent against
         // these bounds.
         Rectangle2D multiBounds = portData.getBounds();
         // Both stay 0 unless mode 1 computes them. They reach placeNode as its pos and length
         // arguments.
         double offsetX = 0.0D;
         double offsetY = 0.0D;
         if (this.isHorizontal()) {
            // One fixed point, with the most negative x and the largest y, from which the parent
            // and each child are moved by measured distances.
            Point2 reference = new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0D);
            // Position 0 takes the branch named top, and position 2 takes the opposite choice in
            // each pair below.
            boolean top = this.position == 0;
            Point2 lastAttachedBend = null;
            double centerX = 0.0D;
            int edgeCount = 0;
            // Index of the middle child in edge order. Degree 5 gives (5 - 1) / 2 = 2. Degree 4
            // gives 4 / 2 - 1 = 1, and then centerX becomes the mean of the x values of children 1
            // and 2.
            int centerIndex = node.getDegree() % 2 == 1 ? (node.getDegree() - 1) / 2 : node.getDegree() / 2 - 1;
            boolean even = node.getDegree() % 2 == 0;
            if (top) {
               portData.translate(0.0D, portData.getPoint(2).distanceTo(reference) - this.labelWidth);
            } else {
               portData.translate(0.0D, -reference.distanceTo(portData.getPoint(0)) + this.labelWidth);
            }

            // The range starts at the node's own x, so it always contains the node even if every
            // edge location lies to one side.
            double minX = this.graph.getNodeX(node);
            double maxX = minX;
            double[] xs = new double[node.getDegree()];

            // One pass does four things: it records the span of the edge locations, moves each
            // child along y, chains it along x after the previous child, and accumulates the
            // bounds and the middle x.
            for(Edge adjEdge = node.getFirstEdge(); adjEdge != null; adjEdge = adjEdge.getNextEdge()) {
               PortContext.PortData adjPortData = this.getSourceData(adjEdge.getTargetNode());
               Location edgeTarget = this.graph.getEdgeLocation(adjEdge);
               if (minX > edgeTarget.getX()) {
                  minX = edgeTarget.getX();
               }

               if (maxX < edgeTarget.getX()) {
                  maxX = edgeTarget.getX();
               }

               if (top) {
                  adjPortData.translate(0.0D, -reference.distanceTo(adjPortData.getPoint(0)));
               } else {
                  adjPortData.translate(0.0D, adjPortData.getPoint(2).distanceTo(reference));
               }

               adjPortData.setBounds(adjPortData.getX(), adjPortData.getY(), adjPortData.getX(), 0.0D);
               // The first child fixes the anchor. Each later child is moved along x by
               // labelHeight minus its point 3's distance from that anchor, and the anchor is then
               // set to this child's point 1, so the next child is measured from it.
               if (lastAttachedBend == null) {
                  lastAttachedBend = adjPortData.getPoint(1);
               } else {
                  adjPortData.translate(-lastAttachedBend.distanceTo(adjPortData.getPoint(3)) + this.labelHeight, 0.0D);
                  lastAttachedBend.setPoint(adjPortData.getPoint(1));
               }

               // xs[i] keeps the x of the i-th child in edge order; mode 1 compares it with the
               // i-th edge's location below.
               xs[edgeCount] = adjPortData.getX();
               if (childrenData == null) {
                  childrenData = adjPortData;
               } else {
                  childrenData.merge(adjPortData);
               }

               // With an even count, the child at centerIndex stores its x and the next child
               // averages with it. With an odd count, the single middle child is used.
               if (even) {
                  if (edgeCount == centerIndex) {
                     centerX = adjPortData.getX();
                  } else if (edgeCount == centerIndex + 1) {
                     centerX = (centerX + adjPortData.getX()) * 0.5D;
                  }
               } else if (edgeCount == centerIndex) {
                  centerX = adjPortData.getX();
               }

               // The old path is dropped now, and placeNode rebuilds it after the parent has
               // moved.
               this.clearPath(null, adjPortData, adjEdge);
               ++edgeCount;
            }

            // lateral stays 0 except for alignments 6 and 7.
            double lateral = 0.0D;
            double shift;
            // shift is the distance along x that the translate below applies. For example,
            // children starting at x 100 and multiBounds at x 80 give 20 in case 1, which lines up
            // the left edges. Case 4 lines up the right edges, and case 3 matches the middle child
            // with the parent's center. Case 0 puts the parent's right edge labelHeight before the
            // children, and case 5 puts its left edge labelHeight after them.
            switch(this.alignment) {
            case 0:
               shift = childrenData.getMinX() - multiBounds.getMaxX() - this.labelHeight;
               break;
            case 1:
               shift = childrenData.getMinX() - multiBounds.getX();
               break;
            case 3:
               shift = centerX - multiBounds.getCenterX();
               break;
            case 4:
               shift = childrenData.getMaxX() - multiBounds.getMaxX();
               break;
            case 5:
               shift = childrenData.getMaxX() - multiBounds.getMinX() + this.labelHeight;
               break;
            case 6:
               shift = childrenData.getMaxX() - multiBounds.getMinX() + this.labelHeight;
               // Offsets by half the label width from the negated anchor x that computeLateral
               // returns, subtracting on the top side and adding on the other.
               if (top) {
                  lateral = this.computeLateral(this.graph.getNodeX(node), minX, maxX) - this.labelWidth * 0.5D;
               } else {
                  lateral = this.computeLateral(this.graph.getNodeX(node), minX, maxX) + this.labelWidth * 0.5D;
               }
               break;
            case 7:
               shift = childrenData.getMinX() - multiBounds.getMaxX() - this.labelHeight;
               if (top) {
                  lateral = this.computeLateral(this.graph.getNodeX(node), minX, maxX) - this.labelWidth * 0.5D;
               } else {
                  lateral = this.computeLateral(this.graph.getNodeX(node), minX, maxX) + this.labelWidth * 0.5D;
               }
               break;
            default:
               shift = (childrenData.getMaxX() + childrenData.getMinX()) * 0.5D - multiBounds.getCenterX();
            }

            // The shift moves along x and lateral along y; the vertical branch passes them the
            // other way round.
            portData.translate(shift, lateral);
            if (this.mode == 1) {
               int index = 0;
               double maxDelta = 0.0D;

               // Walks the edges of the port data's node and pairs the i-th edge with xs[i].
               // maxDelta is the largest x distance between an edge's location and its child.
               for(Edge e = portData.getNode().getFirstEdge(); e != null; e = e.getNextEdge()) {
                  maxDelta = Math.max(maxDelta, Math.abs(this.graph.getEdgeLocation(e).x - xs[index]));
                  ++index;
               }

               double slopeHeight;
               // Example: maxDelta 10 with scaleFactor 0.5 gives 5, which minDistance 8 raises to
               // 8. A maxDelta of 0 gives no slope at all.
               if (maxDelta > 0.0D) {
                  slopeHeight = Math.max(maxDelta * this.scaleFactor, this.minDistance);
               } else {
                  slopeHeight = 0.0D;
               }

               // max is the height of the band, never less than labelWidth. With slope 8 and both
               // margins 20, height is 48 and max is 48, so the top side moves the parent by -48 +
               // 40 = -8.
               double height = slopeHeight + this.marginBefore + this.marginAfter;
               double max = Math.max(this.labelWidth, height);
               // With labelWidth 40, margins 0 and slope 8, max is 40. Both clamped terms are 16,
               // so middle = (-40 + 16 - 16) / 2 = -20, offsetY = -24 and offsetX = -16. The two
               // bends therefore sit slopeHeight apart.
               if (top) {
                  portData.translate(0.0D, -max + this.labelWidth);
                  double middle = (-max + Math.min(max - this.marginAfter - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginBefore))
                        + -Math.min(max - this.marginBefore - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginAfter))) * 0.5D;
                  offsetY = middle - slopeHeight * 0.5D;
                  offsetX = middle + slopeHeight * 0.5D;
               } else {
                  // With the same numbers: first = 40 - 16 = 24, middle = (16 + 24) / 2 = 20,
                  // offsetY = 24 and offsetX = 16.
                  portData.translate(0.0D, max - this.labelWidth);
                  double first = max - Math.min(max - this.marginAfter - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginBefore));
                  double middle = (Math.min(max - this.marginBefore - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginAfter)) + first) * 0.5D;
                  offsetY = middle + slopeHeight * 0.5D;
                  offsetX = middle - slopeHeight * 0.5D;
               }
            }

            // The children's bounds join the parent's only after the parent has been positioned,
            // so the alignment shift does not move the children.
            portData.merge(childrenData);
         } else {
            // Mirrors the horizontal branch with x and y swapped. Position 1 takes the branch
            // named left, and any other position here takes the opposite choice. Children are
            // chained along y with labelWidth as the gap.
            boolean left = this.position == 1;
            Point2 reference = new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0D);
            Point2 lastAttachedBend = null;
            double centerY = 0.0D;
            int edgeCount = 0;
            // Same middle-index rule as in the horizontal branch, applied to y.
            int centerIndex = node.getDegree() % 2 == 1 ? (node.getDegree() - 1) / 2 : node.getDegree() / 2 - 1;
            boolean even = node.getDegree() % 2 == 0;
            if (left) {
               portData.translate(-reference.distanceTo(portData.getPoint(3)) + this.labelHeight, 0.0D);
            } else {
               portData.translate(portData.getPoint(1).distanceTo(reference) - this.labelHeight, 0.0D);
            }

            // As along x, the range of y starts at the node's own y.
            double minY = this.graph.getNodeY(node);
            double maxY = minY;
            double[] ys = new double[node.getDegree()];

            for(Edge adjEdge = node.getFirstEdge(); adjEdge != null; adjEdge = adjEdge.getNextEdge()) {
               PortContext.PortData adjPortData = this.getSourceData(adjEdge.getTargetNode());
               Location edgeTarget = this.graph.getEdgeLocation(adjEdge);
               if (minY > edgeTarget.getY()) {
                  minY = edgeTarget.getY();
               }

               if (maxY < edgeTarget.getY()) {
                  maxY = edgeTarget.getY();
               }

               if (left) {
                  adjPortData.translate(adjPortData.getPoint(1).distanceTo(reference), 0.0D);
               } else {
                  adjPortData.translate(-reference.distanceTo(adjPortData.getPoint(3)), 0.0D);
               }

               adjPortData.setBounds(adjPortData.getX(), adjPortData.getY(), 0.0D, adjPortData.getY());
               // The anchor is point 2 of the child before. Each later child moves along y by
               // labelWidth minus its point 0's distance from that anchor.
               if (lastAttachedBend == null) {
                  lastAttachedBend = adjPortData.getPoint(2);
               } else {
                  adjPortData.translate(0.0D, -lastAttachedBend.distanceTo(adjPortData.getPoint(0)) + this.labelWidth);
                  lastAttachedBend.setPoint(adjPortData.getPoint(2));
               }

               ys[edgeCount] = adjPortData.getY();
               if (childrenData == null) {
                  childrenData = adjPortData;
               } else {
                  childrenData.merge(adjPortData);
               }

               if (even) {
                  if (edgeCount == centerIndex) {
                     centerY = adjPortData.getY();
                  } else if (edgeCount == centerIndex + 1) {
                     centerY = (centerY + adjPortData.getY()) * 0.5D;
                  }
               } else if (edgeCount == centerIndex) {
                  centerY = adjPortData.getY();
               }

               this.clearPath(null, adjPortData, adjEdge);
               ++edgeCount;
            }

            double lateral = 0.0D;
            double shift;
            // Same cases as the horizontal switch, measured on y and with labelWidth as the gap.
            switch(this.alignment) {
            case 0:
               shift = childrenData.getMinY() - multiBounds.getMaxY() - this.labelWidth;
               break;
            case 1:
               shift = childrenData.getMinY() - multiBounds.getY();
               break;
            case 3:
               shift = centerY - multiBounds.getCenterY();
               break;
            case 4:
               shift = childrenData.getMaxY() - multiBounds.getMaxY();
               break;
            case 5:
               shift = childrenData.getMaxY() - multiBounds.getMinY() + this.labelWidth;
               break;
            case 6:
               shift = childrenData.getMaxY() - multiBounds.getMinY() + this.labelWidth;
               // The left side adds half the label height to the negated anchor y from
               // computeVertical, and the other side subtracts it.
               if (left) {
                  lateral = this.computeVertical(this.graph.getNodeY(node), minY, maxY) + this.labelHeight * 0.5D;
               } else {
                  lateral = this.computeVertical(this.graph.getNodeY(node), minY, maxY) - this.labelHeight * 0.5D;
               }
               break;
            case 7:
               shift = childrenData.getMinY() - multiBounds.getMaxY() - this.labelWidth;
               if (left) {
                  lateral = this.computeVertical(this.graph.getNodeY(node), minY, maxY) + this.labelHeight * 0.5D;
               } else {
                  lateral = this.computeVertical(this.graph.getNodeY(node), minY, maxY) - this.labelHeight * 0.5D;
               }
               break;
            default:
               shift = (childrenData.getMaxY() + childrenData.getMinY()) * 0.5D - multiBounds.getCenterY();
            }

            // Here lateral moves along x and the alignment shift along y.
            portData.translate(lateral, shift);
            if (this.mode == 1) {
               int index = 0;
               double maxDelta = 0.0D;

               for(Edge e = portData.getNode().getFirstEdge(); e != null; e = e.getNextEdge()) {
                  maxDelta = Math.max(maxDelta, Math.abs(this.graph.getEdgeLocation(e).y - ys[index]));
                  ++index;
               }

               double slopeHeight;
               if (maxDelta > 0.0D) {
                  slopeHeight = Math.max(maxDelta * this.scaleFactor, this.minDistance);
               } else {
                  slopeHeight = 0.0D;
               }

               double height = slopeHeight + this.marginBefore + this.marginAfter;
               double max = Math.max(this.labelHeight, height);
               // The non-left side uses the negative formulas that the top side uses in the
               // horizontal branch. With labelHeight 40, margins 0 and slope 8, it yields offsetY
               // = -24 and offsetX = -16.
               if (!left) {
                  portData.translate(-max + this.labelHeight, 0.0D);
                  double middle = (-max + Math.min(max - this.marginAfter - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginBefore))
                        + -Math.min(max - this.marginBefore - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginAfter))) * 0.5D;
                  offsetY = middle - slopeHeight * 0.5D;
                  offsetX = middle + slopeHeight * 0.5D;
               } else {
                  portData.translate(max - this.labelHeight, 0.0D);
                  double first = max - Math.min(max - this.marginAfter - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginBefore));
                  double middle = (Math.min(max - this.marginBefore - slopeHeight, Math.max((max - slopeHeight) * 0.5D, this.marginAfter)) + first) * 0.5D;
                  offsetY = middle + slopeHeight * 0.5D;
                  offsetX = middle - slopeHeight * 0.5D;
               }
            }

            portData.merge(childrenData);
         }

         // Paths are built only after the parent and children have settled, so each route uses the
         // final child positions. Each edge is then registered on the parent's data.
         for(Edge e = node.getFirstEdge(); e != null; e = e.getNextEdge()) {
            this.placeNode(nl, this.getSourceData(e.getTargetNode()), e, offsetX, offsetY);
            portData.addEdge(this.graph, e);
         }
      }

      // Runs for leaves too. The node's edge and its port constraint decide the final placement.
      if (node.getEdge() != null) {
         EdgeLayout el = this.graph.getEdgeLayout(node.getEdge());
         this.placeAtEdge(this.graph, node, nl, portData, node.getEdge(), el, edgeType);
      }

      return portData;
   }

   /**
    * Only values 0 and 2 count as horizontal, so undefined position values take the vertical
    * branch.
    */
   private boolean isHorizontal() {
      return this.position == 0 || this.position == 2;
   }

   /**
    * Returns the negated x that alignments 6 and 7 anchor to. Mode 1 always uses the node's x.
    * Otherwise position 0 uses the largest edge location x, position 2 the smallest, and any other
    * position the node's x. Example: locations 10 and 70 with position 0 in mode 2 give -70.
    */
   private double computeLateral(double nodeX, double minX, double maxX) {
      if (1 == this.mode) {
         return -nodeX;
      } else {
         switch(this.position) {
         case 0:
            return -maxX;
         case 2:
            return -minX;
         default:
            return -nodeX;
         }
      }
   }

   /**
    * The y counterpart of computeLateral: outside mode 1, position 1 uses the smallest location y,
    * position 3 the largest, and any other position the node's y.
    */
   private double computeVertical(double nodeY, double minY, double maxY) {
      if (1 == this.mode) {
         return -nodeY;
      } else {
         switch(this.position) {
         case 1:
            return -minY;
         case 3:
            return -maxY;
         default:
            return -nodeY;
         }
      }
   }

   /**
    * Edge types -2 and -1 return without any move or finish call, and mode 3 produces -2 through
    * getEdgeType. Each position moves the data beyond the node's side that matches the port, by
    * half the label size. The exceptions use a quarter: position 0 for south, 1 for west, 2 for
    * north, 3 for east, and position 3 with edge type 2 for west as well.
    */
   protected void placeAtEdge(LayoutGraph graph, Node node, NodeLayout nl, PortContext.PortData pd, Edge edge, EdgeLayout el, byte edgeType) {
      if (edgeType != -2 && edgeType != -1) {
         // An edge without a constraint is handled as PortConstraints.of((byte)0).
         PortConstraints pc = PortConstraints.getPortConstraint(graph, edge);
         if (pc == null) {
            pc = PortConstraints.of((byte)0);
         }

         // Example: a node at x 100 with width 50 gives right = 150, so with labelHeight 20 an
         // east port in position 0 moves the data to x 160.
         double right = nl.getX() + nl.getWidth();
         double bottom = nl.getY() + nl.getHeight();
         double halfWidth = this.labelWidth * 0.5D;
         double halfHeight = this.labelHeight * 0.5D;
         double quarterWidth = this.labelWidth * 0.25D;
         double quarterHeight = this.labelHeight * 0.25D;
         switch(this.position) {
         case 0:
            switch(edgeType) {
            case 0:
               if (pc.isEast()) {
                  pd.setLocation(right + halfHeight, pd.getY());
               } else if (pc.isSouth()) {
                  // Two calls in a row: the first sets y and the second sets x, and the second
                  // passes pd.getY() so the y from the first is kept.
                  pd.setLocation(pd.getX(), bottom + quarterWidth);
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
               }
               break;
            case 1:
               if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + quarterWidth);
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
                  pd.setLocation(pd.getX(), pd.getMinY() - halfWidth);
               }
               break;
            case 2:
            case 3:
               if (pc.isEast()) {
                  pd.setLocation(right + halfHeight, pd.getY());
                  pd.setLocation(pd.getX(), pd.getMinY() - halfWidth);
               } else if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + quarterWidth);
               }

               // For edge type 2 only, the data also move along x relative to their minimum x and
               // then take their maximum y.
               if (edgeType == 2) {
                  pd.setLocation(pd.getMinX() - halfHeight, pd.getY());
                  pd.setLocation(pd.getMinX() - halfHeight, pd.getMaxY());
               }
            }
            break;
         case 1:
            switch(edgeType) {
            case 0:
            case 3:
               if (pc.isEast()) {
                  pd.setLocation(pd.getMaxX() + halfHeight, pd.getY());
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + halfWidth);
                  pd.setLocation(pd.getMaxX() + halfHeight, pd.getY());
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - quarterHeight, pd.getY());
               }

               // For edge type 3 only, the data additionally move up by half the label width from
               // their minimum y.
               if (edgeType == 3) {
                  pd.setLocation(pd.getX(), pd.getMinY() - halfWidth);
                  pd.setLocation(pd.getMinX(), pd.getMinY() - halfWidth);
               }
               break;
            case 1:
               if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + halfWidth);
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - quarterHeight, pd.getY());
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
               }
               break;
            case 2:
               if (pc.isEast()) {
                  pd.setLocation(pd.getMaxX() + halfHeight, pd.getY());
               } else if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
                  pd.setLocation(pd.getMaxX() + halfHeight, pd.getY());
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - quarterHeight, pd.getY());
               }
            }
            break;
         case 2:
            switch(edgeType) {
            case 0:
            case 3:
               if (pc.isEast()) {
                  pd.setLocation(right + halfHeight, pd.getY());
                  pd.setLocation(pd.getX(), pd.getMaxY() + halfWidth);
               } else if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - quarterWidth);
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + halfWidth);
               }

               // For edge type 0 only, the data move along x relative to their minimum x and then
               // take their minimum y.
               if (edgeType == 0) {
                  pd.setLocation(pd.getMinX() - halfHeight, pd.getY());
                  pd.setLocation(pd.getMinX() - halfHeight, pd.getMinY());
               }
               break;
            case 1:
               if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - quarterWidth);
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), pd.getMaxY() + halfWidth);
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
                  pd.setLocation(pd.getX(), pd.getMaxY() + halfWidth);
               }
               break;
            case 2:
               if (pc.isEast()) {
                  pd.setLocation(right + halfHeight, pd.getY());
               } else if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - quarterWidth);
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
               }
            }
            break;
         case 3:
            switch(edgeType) {
            case 0:
            case 1:
               if (pc.isEast()) {
                  pd.setLocation(right + quarterHeight, pd.getY());
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + halfWidth);
                  pd.setLocation(pd.getMinX() - halfHeight, pd.getY());
               } else if (pc.isWest()) {
                  pd.setLocation(nl.getX() - halfHeight, pd.getY());
               }

               // For edge type 1 only, the data rise above their minimum y and keep their maximum
               // x.
               if (edgeType == 1) {
                  pd.setLocation(pd.getX(), pd.getMinY() - halfWidth);
                  pd.setLocation(pd.getMaxX(), pd.getMinY() - halfWidth);
               }
               break;
            case 2:
               if (pc.isEast()) {
                  pd.setLocation(right + quarterHeight, pd.getY());
               } else if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
                  pd.setLocation(pd.getMinX() - halfHeight, pd.getY());
               } else if (pc.isWest()) {
                  pd.setLocation(pd.getMinX() - quarterHeight, pd.getY());
               }
               break;
            case 3:
               if (pc.isNorth()) {
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
               } else if (pc.isSouth()) {
                  pd.setLocation(pd.getX(), bottom + halfWidth);
               } else if (pc.isEast()) {
                  pd.setLocation(right + quarterHeight, pd.getY());
                  pd.setLocation(pd.getX(), nl.getY() - halfWidth);
               }
            }
         }

         // Runs for every edge type not filtered above, even when no side or position matched and
         // nothing moved.
         pd.finish();
      }
   }

   /**
    * Ignores nl and pd and only clears the stored layout of the edge.
    */
   protected void clearPath(NodeLayout nl, PortContext.PortData pd, Edge edge) {
      EdgeLayout el = this.graph.getEdgeLayout(edge);
      el.clear();
   }

   /**
    * In modes other than 1, the path is first built with zero offsets and then rebuilt with the
    * given ones. Each applyOffsets call clears the layout before adding points.
    */
   protected void placeNode(NodeLayout nl, PortContext.PortData pd, Edge edge, double pos, double length) {
      if (this.mode != 1) {
         placeNodeDefault(nl, pd, edge);
      }

      applyOffsets(pd, edge, pos, length);
   }

   protected void placeNodeDefault(NodeLayout nl, PortContext.PortData pd, Edge edge) {
      applyOffsets(pd, edge, 0.0D, 0.0D);
   }

   /**
    * Mode 3 leaves the layout as it is. Example for mode 1 at position 0: location x 30, child x
    * 60, length -24 and pos -16 give the points (30, -24) and (60, -16).
    */
   private void applyOffsets(PortContext.PortData pd, Edge edge, double pos, double length) {
      if (this.mode != 3) {
         EdgeLayout el = this.graph.getEdgeLayout(edge);
         el.clear();
         if (this.mode == 1) {
            Location loc = this.graph.getEdgeLocation(edge);
            // Positions 2 and 0 add the same points. Position 1 and every other position use x and
            // y swapped.
            if (this.position == 2) {
               el.addPoint(loc.x, length);
               el.addPoint(pd.getX(), pos);
            } else if (this.position == 0) {
               el.addPoint(loc.x, length);
               el.addPoint(pd.getX(), pos);
            } else if (this.position == 1) {
               el.addPoint(length, loc.y);
               el.addPoint(pos, pd.getY());
            } else {
               el.addPoint(length, loc.y);
               el.addPoint(pos, pd.getY());
            }
         } else if (this.mode == 2) {
            Location loc = this.graph.getEdgeLocation(edge);
            if (this.position == 2) {
               el.addPoint(pd.getX(), loc.y);
            } else if (this.position == 0) {
               el.addPoint(pd.getX(), loc.y);
            } else if (this.position == 1) {
               el.addPoint(loc.x, pd.getY());
            } else {
               el.addPoint(loc.x, pd.getY());
            }
         }

         // Modes other than 1 and 2 (3 excepted) reach this line with a cleared layout and no
         // points added.
         pd.addEdgeLayout(el);
      }
   }

   public byte getPosition() {
      return this.position;
   }

   /**
    * No range check is made; values outside the handled cases fall to the defaults given at the
    * constants.
    */
   public void setPosition(byte position) {
      this.position = position;
   }

   public byte getAlignment() {
      return this.alignment;
   }

   public void setAlignment(byte alignment) {
      this.alignment = alignment;
   }

   /**
    * The parameter is unused. Mode 3 yields -2, which makes placeAtEdge return at once; otherwise
    * the position value serves as the edge type.
    */
   protected byte getEdgeType(Node node) {
      return (byte)(this.mode == 3 ? -2 : this.position);
   }

   public byte getMode() {
      return this.mode;
   }

   public void setMode(byte mode) {
      this.mode = mode;
   }

   public double getLabelWidth() {
      return this.labelWidth;
   }

   public void setLabelWidth(double labelWidth) {
      this.labelWidth = labelWidth;
   }

   public double getMarginBefore() {
      return this.marginBefore;
   }

   public void setMarginBefore(double marginBefore) {
      this.marginBefore = marginBefore;
   }

   public double getMarginAfter() {
      return this.marginAfter;
   }

   public void setMarginAfter(double marginAfter) {
      this.marginAfter = marginAfter;
   }

   public double getScaleFactor() {
      return this.scaleFactor;
   }

   public void setScaleFactor(double scaleFactor) {
      this.scaleFactor = scaleFactor;
   }

   public double getMinDistance() {
      return this.minDistance;
   }

   public void setMinDistance(double minDistance) {
      this.minDistance = minDistance;
   }

   public double getLabelHeight() {
      return this.labelHeight;
   }

   public void setLabelHeight(double labelHeight) {
      this.labelHeight = labelHeight;
   }

   /**
    * Horizontal positions get the comparator built with true, which orders edges by target node
    * x. Vertical positions get the one that orders by target node y.
    */
   public Comparator getComparator2() {
      // Chooses by the position at call time, so a comparator already obtained does not change
      // when the position changes later.
      return (Comparator)(this.isHorizontal() ? ascendingComparator : descendingComparator);
   }

   /**
    * Delegates, so both getters return the same shared comparator.
    */
   public Comparator getComparator() {
      return this.getComparator2();
   }

   /**
    * Compares two edges by the coordinates of their target nodes in the LayoutGraph: x when built
    * with true, y when built with false.
    */
   static final class EdgeComparator implements Comparator {
      private final boolean ascending;
      /**
       * Starts at 1. Because the comparators are static, setting -1 reverses the order for every
       * EdgeLabelModel.
       */
      private int sign = 1;

      public int getSign() {
         return this.sign;
      }

      public void setSign(int sign) {
         this.sign = sign;
      }

      EdgeComparator(boolean ascending) {
         this.ascending = ascending;
      }

      public int compare(Object o1, Object o2) {
         Edge edge1 = (Edge)o1;
         Edge edge2 = (Edge)o2;
         // Both target coordinates are read from edge1's graph, which must be a LayoutGraph or the
         // cast throws.
         LayoutGraph layoutGraph = (LayoutGraph)edge1.getGraph();
         int result;
         if (this.ascending) {
            result = Comparators.compareDoubles(layoutGraph.getNodeX(edge1.getTargetNode()), layoutGraph.getNodeX(edge2.getTargetNode()));
         } else {
            result = Comparators.compareDoubles(layoutGraph.getNodeY(edge1.getTargetNode()), layoutGraph.getNodeY(edge2.getTargetNode()));
         }

         // A sign of -1 turns a result of 1 into -1, and a sign of 0 makes every pair compare
         // equal.
         return this.sign * result;
      }
   }
}
