/*
 * Places a tree node and its subtree. The parent shape is shifted to a vertical origin, and the
 * child shape behind each outgoing edge is positioned and committed in edge order while two
 * running points gather their extent. The configured alignment then places the parent against its
 * children. A second pass over the same edges builds one edge layout per child from a shared start
 * bound, and the parent is aligned to the span from its first to its last child. Port blocking for
 * the node's incoming edge is applied last.
 */
package layout.tree;

import layout.sequence.PortConstraints;
import y.geom.Location;
import y.geom.Point2;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.Node;

 public class ChildPlacer extends NodeAligner {
   /**
    * Positions the parent shape relative to its committed children; the shorter constructors
    * default it to RIGHT_OUTSIDE.
    */
   private Alignment arrangement;
   /**
    * False unless set; when true the parent is lifted by an extra distance and edge routes start
    * at the gathered maximum without a half-height correction.
    */
   private boolean leftOriented;

   public ChildPlacer() {
     this(NodeAligner.Orientation.IDENTITY);
   }

   public ChildPlacer(NodeAligner.Orientation o) {
     this(o, NodeAligner.Alignment.RIGHT_OUTSIDE);
   }

   public ChildPlacer(NodeAligner.Orientation o, NodeAligner.Alignment arrangement) {
     super(o);
     this.arrangement = arrangement;
   }

   public NodeAligner.Alignment getArrangement() {
     return this.arrangement;
   }

   public void setArrangement(NodeAligner.Alignment arrangement) {
     this.arrangement = arrangement;
   }

   protected byte sideOf(Node child) {
     return 0;
   }

   public boolean isLeftOriented() {
     return this.leftOriented;
   }

   public void setLeftOriented(boolean leftOriented) {
     this.leftOriented = leftOriented;
   }

   /**
    * Returns n's shape after its subtree is placed; port is handed to applyEdgePorts, where codes
    * 0 to 3 pick a port side and any other value only flushes the shape.
    */
   protected ShapeTransformer createNode(Node n, byte port) {
     final int guard = NodeAligner.guard;
     ShapeTransformer st = nodeFor(n);
     // A leaf has no children to place, so only its incoming-edge ports are set.
     if(n.outDegree() == 0) {
       applyEdgePorts(n, port, st);
       return st;
     } else {
       if(this.leftOriented) {
         // Moves the top to -distance: minY 15 and distance 10 shift by -25, leaving minY at -10.
         st.shiftVertically(-st.getMinY() - this.distance);
         if(guard != 0) {
           st.shiftVertically(-st.getMinY());
         }
       } else {
         st.shiftVertically(-st.getMinY());
       }

       // Both points start at the extremes (-Double.MAX_VALUE, Double.MAX_VALUE) and are updated
       // by every child in turn; cp later gives the start of every edge route.
       Point2 pp = new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0D);
       Point2 cp = new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0D);
       // First and last child shapes in outEdges order, used after routing to align the parent to
       // its children's span.
       ShapeTransformer child = null;
       ShapeTransformer lastChild = null;

       for(EdgeCursor ee = n.outEdges(); ee.valid(); ee.next()) {
         Edge current = ee.edge();
         ShapeTransformer child0 = addNode(current.target());
         if(guard != 0) {
           break;
         }

         if(child == null) {
           child = child0;
         }

         lastChild = child0;
         child0.pointNearCenterClipped(cp, this.distance);
         double d = child0.getWidth();
         child0.getPoint(3).merge(0.0D, d, child0.getMinX());
         child0.pointNearCenter(pp, this.distance);
         pp.extend(0.0D, d, child0.getMinX());
         // Each child is moved to pp, derived from its own center and width, and committed before
         // the next child is visited.
         child0.moveToStart(pp);
         child0.applyModification();
         if(guard != 0) {
           break;
         }
       }

       // Runs only after every child is committed, so the alignment sees final child positions;
       // the parent is committed before its height is read for the route start.
       this.arrangement.applyTo(st, this.nodes, this.distance);
       st.applyModification();
       PathBounds start;
       // With cp maximum 40 and height difference 20, the left-oriented start is 40 and the other
       // is 40 - 10 = 30.
       if(this.leftOriented) {
         start = new PathBounds.RoutingBound(new Location(0.0D, cp.getMax()));
       } else {
         start = new PathBounds.RoutingBound(new Location(0.0D, cp.getMax() - st.getHeightDifference() / 2.0D));
       }

       // Every edge shares the same start bound, leaves through one bottom port and has no right
       // ports.
       for(EdgeCursor ec = n.outEdges(); ec.valid(); ec.next()) {
         Edge e = ec.edge();
         ShapeTransformer lo = addNode(e.target());

         PathBounds.TargetPathBounds epi = newEdgeLayout(e, lo);
         epi.setBound(start);
         epi.setBottomPorts(1);
         epi.setRightPorts(0);
         epi.finish();
         if(guard != 0) {
           break;
         }
       }

       st.applyAll(this.nodes);
       // Example: parent max Y 50 and first child min X 30 give 30; parent max X 100 and last
       // child min X 140 give 140; with first child width 60 the point is (30, 140, 60).
       if(child != null) {
         st.alignToSide(new Point2(Math.min(st.getMaxY(), child.getMinX()), Math.max(st
                 .getMaxX(), lastChild.getMinX()), child.getWidth()));
       }

       applyEdgePorts(n, port, st);
       return st;
     }
   }

   /**
    * A node with no incoming edge, such as the root, gets no blocked sides or ports and is not
    * flushed here.
    */
   private void applyEdgePorts(Node n, byte port, ShapeTransformer st) {
       final int guard = NodeAligner.guard;
     if(n.firstInEdge() != null) {
       PortConstraints pc = resolvePlacement(n);
       PathBounds.PairedPathBounds edp = newNodeRoute(n, st);
       switch(port) {
       case 0:
         // With NodeAligner.guard at zero, side 8 blocks left, side 2 blocks right and left, side
         // 4 blocks bottom, and sides 1, 3, 5, 6 and 7 block nothing; one bottom port follows.
         switch(pc.getSide()) {
           case 8:
             edp.blockLeft(0, true); if(guard == 0) break;
           case 2:
             edp.blockRight(0, true);
             edp.blockLeft(0, true); if(guard == 0) break;
           case 4:
             edp.blockBottom(0, true);
           case 1:
           case 3:
           case 5:
           case 6:
           case 7:
         }

         edp.setBottomPorts(1);
         st.flush();
         break;
       case 1:
         // Same side blocking as for port 0; then the top is blocked at index 1 and one left port
         // is set.
         switch(pc.getSide()) {
           case 8:
             edp.blockLeft(0, true); if(guard == 0) break;
           case 2:
             edp.blockRight(0, true);
             edp.blockLeft(0, true); if(guard == 0) break;
           case 4:
             edp.blockBottom(0, true);
           case 1:
           case 3:
           case 5:
           case 6:
           case 7:
         }
         edp.blockTop(1, true);
         edp.setLeftPorts(1);
         st.flush();
         break;
       case 2:
         // Side 1 blocks top, side 2 right, side 4 bottom and top; then left is blocked at index 1
         // and one top port is set.
         switch(pc.getSide()) {
           case 1:
             edp.blockTop(0, true);
             break;
           case 2:
             edp.blockRight(0, true);
             break;
           case 4:
             edp.blockBottom(0, true);
             edp.blockTop(0, true);
             break;
         }
         edp.blockLeft(1, true);
         edp.setTopPorts(1);
         st.flush();
         break;
       case 3:
         // With NodeAligner.guard at zero, side 1 blocks top, side 2 right, side 4 bottom plus top
         // at index 1; one right port follows.
         switch(pc.getSide()) {
           case 1:
             edp.blockTop(0, true); if(guard == 0) break;
           case 2:
             edp.blockRight(0, true); if(guard == 0) break;
           case 4:
             edp.blockBottom(0, true);
             edp.blockTop(1, true);
           case 3:
           case 5:
           case 6:
           case 7:
         }

         edp.setRightPorts(1);
         st.flush();
         break;
       // Any other port code sets no ports and only flushes the shape.
       default:
         st.flush();
       }

     }
   }
 }
