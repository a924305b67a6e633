/*
 * Splits a layout graph into the groups found by CycleChecks.components, lays each group of more
 * than two nodes out alone with the part layouter, and stands a sized dummy node in for it, joined
 * by an edge from the group's first node. The core layouter then lays out the reduced graph,
 * seeing the dummies through a data provider under DUMMY_NODE_KEY. After that each group is moved
 * around its dummy's center, mirrored where the dummy edge runs backwards, and its path points
 * follow. With compact set, the whole drawing may then be flipped on an axis. One GraphCleaner
 * does all hiding and restoring of elements across these stages, and per-group state travels in
 * LayoutGroup records.
 */
package layout.tree;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.graph.CycleChecks;
import app.graph.GraphPredicates;
import y.geom.Location;
import y.graph.ChainList;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.EdgeList2;
import y.graph.Handle;
import y.graph.Node;
import y.graph.NodeCursor;
import y.layout.BasicCoreLayouter;
import layout.sequence.CoreLayouter;
import layout.sequence.EdgeLayout;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutTranslator;
import layout.sequence.NodeLayout;
import y.util.GraphCleaner;

/**
 * Lays out a graph whose nodes fall into several groups: each group of more than two nodes is laid
 * out alone by the part layouter, shrunk to a dummy node, and put back at that node's place after
 * the core layouter has run.
 */
public class TreeComponentLayouter implements LayoutTranslator
{

   /**
    * Key under which a data provider that marks the dummy nodes standing in
    * for collapsed components is registered while the core layouter runs.
    */
   public static final Object DUMMY_NODE_KEY = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

   /**
    * Lays out the reduced graph of anchors and dummies; null until setCoreLayouter is called, and
    * called without a null check.
    */
   private CoreLayouter coreLayouter;
   /**
    * Lays out each large group alone, and the whole graph in every case where doLayout does not
    * split it.
    */
   private CoreLayouter partLayouter;
   /**
    * False by default; doLayout reads it once, at the end, to decide the final flip.
    */
   private boolean compact;

   /**
    * The core layouter stays null here, so canLayout reports false until setCoreLayouter is
    * called.
    */
   public TreeComponentLayouter(CoreLayouter partLayouter)
   {
      this.partLayouter = partLayouter;
   }

   /**
    * The graph is not inspected; only the two layouters matter.
    */
   public boolean canLayout(LayoutGraph graph)
   {
      return coreLayouter != null && partLayouter != null;
   }

   /**
    * Works in place on the graph and returns early through the part layouter whenever it decides
    * not to split; both layouters must be set, as canLayout checks, because they are called
    * without null checks.
    */
   public void doLayout(LayoutGraph layoutGraph)
   {
      TreeComponentLayouter self = this;
      // These groups, and their paths below, drive the splitting; each group's first node is the
      // one that stays in the main graph.
      EdgeList2[] components = CycleChecks.components(layoutGraph);
      // A single group that holds every node needs no splitting, so the whole graph goes to the
      // part layouter, wrapped unless no edges link the nodes.
      if(components.length == 1 && components[0].size() == layoutGraph.nodeCount())
      {
         if(GraphPredicates.isIndependentSet(layoutGraph))
         {
            self.partLayouter.doLayout(layoutGraph);
            return;
         }
         new BasicCoreLayouter(self.partLayouter).doLayout(layoutGraph);
         return;
      }
      // A self loop anywhere sends the whole graph to the part layouter unsplit.
      if(GraphPredicates.hasSelfLoop(layoutGraph))
      {
         self.partLayouter.doLayout(layoutGraph);
         return;
      }
      // Every edge is reversed only to compute the groups again on the reversed graph; the second
      // loop turns them back, so both loops must stay paired or edge directions change for the
      // caller.
      EdgeCursor edgeCursor = layoutGraph.edgeCursor();
      while(edgeCursor.valid())
      {
         layoutGraph.reverseEdge(edgeCursor.current());
         edgeCursor.next();
      }
      EdgeList2[] reversedComponents = CycleChecks.components(layoutGraph);
      EdgeCursor restoreCursor = layoutGraph.edgeCursor();
      while(restoreCursor.valid())
      {
         layoutGraph.reverseEdge(restoreCursor.current());
         restoreCursor.next();
      }
      // The reversed grouping is only used for this check; the splitting below still works on the
      // groups from the unreversed graph.
      if(reversedComponents.length == 1 && reversedComponents[0].size() == layoutGraph.nodeCount())
      {
         if(GraphPredicates.isIndependentSet(layoutGraph))
         {
            self.partLayouter.doLayout(layoutGraph);
            return;
         }
         new BasicCoreLayouter(self.partLayouter).doLayout(layoutGraph);
         return;
      }
      // Every hiding and restoring of elements below goes through this one cleaner, so its
      // removals can be undone by the same instance later.
      GraphCleaner graphCleaner = new GraphCleaner(layoutGraph);
      // Filled with each group's dummy; the NodeSetFilter built from it later answers contains for
      // exactly these nodes.
      HashSet dummyNodes = new HashSet();
      // componentPaths[n] holds the paths of components[n]; both arrays are read with the same index.
      EdgeList[] componentPaths = CycleChecks.pathsOf(layoutGraph, components);
      // One record per collapsed group, added in the order of components and read back in that
      // order after the core layout.
      ArrayList<LayoutGroup> groups = new ArrayList<LayoutGroup>();
      // All nodes are taken out through the cleaner first; the loop then reinserts one group's
      // edges at a time, so the part layouter sees that group alone.
      graphCleaner.removeAllNodes();
      // lay out each component of more than two nodes on its own and replace it by a dummy node of its size
      int n = 0;
      while(n < components.length)
      {
         EdgeList2 component = components[n];
         EdgeList paths = componentPaths[n];
         component.firstNode();
         // Groups of one or two nodes get no record and no dummy and are passed over.
         if(component.size() > 2)
         {
            GraphCleaner.reinsertEdges(layoutGraph, paths.edgeCursor());
            // Taken before the part layout runs; its corner becomes the dummy node's first
            // location.
            Rectangle rectangle = layoutGraph.boundingBox();
            // The part layouter sees only this group's reinserted edges and their nodes, so the
            // coordinates measured next belong to this group alone.
            self.partLayouter.doLayout(layoutGraph);
            // Minimums start at the largest double and maximums at its negative, so the first node
            // seen sets both.
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            NodeCursor nodeCursor = component.nodeCursor();
            // The first node is skipped here and when moving below: it is the source of the dummy
            // edge and stays in the main graph.
            nodeCursor.next();
            while(nodeCursor.valid())
            {
               NodeLayout nodeLayout = layoutGraph.getNodeLayout(nodeCursor.current());
               minX = Math.min(minX, nodeLayout.getX());
               minY = Math.min(minY, nodeLayout.getY());
               maxX = Math.max(maxX, nodeLayout.getX() + nodeLayout.getWidth());
               maxY = Math.max(maxY, nodeLayout.getY() + nodeLayout.getHeight());
               nodeCursor.next();
            }
            // Bends widen the box too, so the dummy node reserves room for edges. Nodes spanning x
            // 10 to 40 and 60 to 90 with a bend at x 100 give a width of 100 - 10 = 90.
            EdgeCursor pathEdges = paths.edgeCursor();
            while(pathEdges.valid())
            {
               EdgeLayout edgeLayout = layoutGraph.getEdgeLayout(pathEdges.current());
               for(int i = 0; i < edgeLayout.pointCount(); ++i)
               {
                  Location location = edgeLayout.getPoint(i);
                  minX = Math.min(minX, location.x);
                  minY = Math.min(minY, location.y);
                  maxX = Math.max(maxX, location.x);
                  maxY = Math.max(maxY, location.y);
               }
               pathEdges.next();
            }
            component.nodeCursor().next();
            // The dummy gets the size of the measured box and the position of the corner taken
            // before the part layout: a box from (10, 20) to (100, 80) gives a 90 by 60 dummy.
            Node dummy = layoutGraph.createNode();
            // Collects the dummy nodes so the core layouter can tell them apart through
            // DUMMY_NODE_KEY.
            dummyNodes.add(dummy);
            NodeLayout nodeLayout = layoutGraph.getNodeLayout(dummy);
            nodeLayout.setSize(maxX - minX, maxY - minY);
            nodeLayout.setLocation(rectangle.x, rectangle.y);
            // After the core layout this edge's direction decides whether the group is mirrored,
            // and its first bend is carried over to the group's anchor edge.
            Edge edge = layoutGraph.createEdge(component.firstNode(), dummy);
            graphCleaner.removeNodeSet(component);
            graphCleaner.removeAllNodes();
            LayoutGroup layoutGroup = new LayoutGroup();
            layoutGroup.edge = edge;
            layoutGroup.dummyNode = dummy;
            // The box in the part layout's coordinates; its center is the origin when the group is
            // moved back.
            layoutGroup.bounds = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
            // The group's nodes, read later with the first node skipped so the anchor keeps its
            // place.
            layoutGroup.layer = component;
            // The same list as paths; its edges are moved and re-routed with the group.
            layoutGroup.pathInfo = componentPaths[n];
            groups.add(layoutGroup);
         }
         ++n;
      }
      graphCleaner.removePendingElements();
      n = 0;
      // The first branch hides one group's nodes per pass; once every group is done the body lays
      // out, merges and returns, so the loop never runs past that point.
      while(true)
      {
         if(n < groups.size())
         {
            // Every group node but the first is hidden, so the core layouter sees each group as
            // its anchor node joined to the dummy.
            NodeCursor nodeCursor = ((LayoutGroup)groups.get(n)).layer.nodeCursor();
            nodeCursor.next();
            while(nodeCursor.valid())
            {
               graphCleaner.removeNode(nodeCursor.current());
               nodeCursor.next();
            }
            ++n;
            continue;
         }
         // The filter is registered only while the core layouter runs.
         self.layoutWithKey(layoutGraph, new NodeSetFilter(dummyNodes));
         graphCleaner.removePendingElements();
         // Both start at zero, so with no collapsed groups neither axis is flipped in the compact
         // step.
         int xBalance = 0;
         int yBalance = 0;
         // move each component to the place of its dummy node, mirrored where the dummy edge points left or up
         n = 0;
         while(n < groups.size())
         {
            Location sourcePoint;
            Location nextPoint;
            boolean horizontal;
            LayoutGroup layoutGroup = (LayoutGroup)groups.get(n);
            // Read before removeBends below clears the bends; it is added back to the anchor edge
            // further down.
            Location dummyFirstPoint = layoutGraph.getEdgeLayout(layoutGroup.edge).firstPoint();
            EdgeLayout dummyEdgeLayout = layoutGraph.getEdgeLayout(layoutGroup.edge);
            // With bends the first segment runs from the source point to the first bend; without
            // them it is the straight line to the target point.
            if(dummyEdgeLayout.pointCount() > 0)
            {
               sourcePoint = layoutGraph.getSourcePoint(layoutGroup.edge);
               nextPoint = dummyEdgeLayout.getPoint(0);
               // True when the first segment of the dummy edge is more horizontal than vertical;
               // decides which corner the anchor edge gets.
               horizontal = Math.abs(sourcePoint.x - nextPoint.x) > Math.abs(sourcePoint.y - nextPoint.y);
            }
            else
            {
               sourcePoint = layoutGraph.getSourcePoint(layoutGroup.edge);
               nextPoint = layoutGraph.getTargetPoint(layoutGroup.edge);
               horizontal = Math.abs(sourcePoint.x - nextPoint.x) > Math.abs(sourcePoint.y - nextPoint.y);
            }
            NodeLayout nodeLayout = layoutGraph.getNodeLayout(layoutGroup.dummyNode);
            // Each node keeps its offset from the group's box center, applied to the dummy's
            // center and negated on a mirrored axis. Box center (50, 50), dummy center (200, 300)
            // and node center (70, 40) give (220, 290), or (180, 290) when mirrored in x.
            double centerX = layoutGroup.bounds.getCenterX();
            double centerY = layoutGroup.bounds.getCenterY();
            double dummyX = nodeLayout.getX() + nodeLayout.getWidth() / 2.0;
            double dummyY = nodeLayout.getY() + nodeLayout.getHeight() / 2.0;
            NodeCursor nodeCursor = layoutGroup.layer.nodeCursor();
            nodeLayout = layoutGraph.getNodeLayout(nodeCursor.current());
            // The group is mirrored in x when the dummy edge ends at a smaller x than it starts
            // and in y when it ends at a smaller y: a source at x 100 and a target at x 40 set
            // mirrorX.
            boolean mirrorX = layoutGraph.getTargetPoint(layoutGroup.edge).x < layoutGraph.getSourcePoint(layoutGroup.edge).x;
            boolean mirrorY = layoutGraph.getTargetPoint(layoutGroup.edge).y < layoutGraph.getSourcePoint(layoutGroup.edge).y;
            layoutGraph.removeBends(layoutGroup.edge);
            // Group sizes are summed with the sign of their direction; a negative total means most
            // collapsed nodes went the mirrored way on that axis.
            xBalance += mirrorX ? -layoutGroup.layer.size() : layoutGroup.layer.size();
            yBalance += mirrorY ? -layoutGroup.layer.size() : layoutGroup.layer.size();
            // Skips the anchor node, so it keeps the place the core layouter gave it while the
            // other nodes move.
            nodeCursor.next();
            while(nodeCursor.valid())
            {
               nodeLayout = layoutGraph.getNodeLayout(nodeCursor.current());
               double nodeX = nodeLayout.getX() + nodeLayout.getWidth() / 2.0;
               double nodeY = nodeLayout.getY() + nodeLayout.getHeight() / 2.0;
               double newX = mirrorX ? dummyX - (nodeX - centerX) : dummyX + (nodeX - centerX);
               double newY = mirrorY ? dummyY - (nodeY - centerY) : dummyY + (nodeY - centerY);
               nodeLayout.setLocation(newX - nodeLayout.getWidth() / 2.0, newY - nodeLayout.getHeight() / 2.0);
               nodeCursor.next();
            }
            // Bends of the group's paths get the same shift and mirroring as its nodes.
            ArrayList<Location> bends = new ArrayList<Location>(6);
            EdgeCursor pathCursor = layoutGroup.pathInfo.edgeCursor();
            // Each path edge is handled in turn, with the bends list reused for it.
            while(pathCursor.valid())
            {
               bends.clear();
               Edge edge = pathCursor.current();
               EdgeLayout pathLayout = layoutGraph.getEdgeLayout(edge);
               bends.clear();
               for(int i = 0; i < pathLayout.pointCount(); ++i)
               {
                  Location bend = pathLayout.getPoint(i);
                  double bendX = bend.x;
                  double bendY = bend.y;
                  double newBendX = mirrorX ? dummyX - (bendX - centerX) : dummyX + (bendX - centerX);
                  double newBendY = mirrorY ? dummyY - (bendY - centerY) : dummyY + (bendY - centerY);
                  bends.add(new Location(newBendX, newBendY));
               }
               // All new points are computed from the unmoved layout before the old ones are
               // cleared, then added back in the same order.
               pathLayout.clearPoints();
               for(int i = 0; i < bends.size(); ++i)
               {
                  Location point = (Location)bends.get(i);
                  pathLayout.addPoint(point.x, point.y);
               }
               // A path edge leaving the anchor gets the dummy edge's first bend appended and one
               // corner added to its chain, while every other path edge only has its first point
               // changed.
               if(edge.source() == layoutGroup.layer.firstNode())
               {
                  Location endPoint = pathLayout.lastPoint();
                  pathLayout.setLastPoint(new Location(mirrorX ? -endPoint.x : endPoint.x, mirrorY ? -endPoint.y : endPoint.y));
                  pathLayout.addPoint(dummyFirstPoint);
                  Location anchorSource = layoutGraph.getSourcePoint(edge);
                  // Falls back to the target point when the edge has no points.
                  Location anchorNext = pathLayout.pointCount() > 0 ? pathLayout.getPoint(0) : layoutGraph.getTargetPoint(edge);
                  ChainList chainList = layoutGraph.getChain(edge);
                  // Adds one corner so the anchor edge runs orthogonally, horizontal first when
                  // the dummy edge left mostly horizontally.
                  if(horizontal)
                  {
                     // The corner takes x from the next point and y from the source: source (0, 0)
                     // and next point (50, 30) give (50, 0).
                     chainList.addPoint(new Location(anchorNext.x, anchorSource.y));
                  }
                  else
                  {
                     // Here x comes from the source and y from the next point, so the same points
                     // give (0, 30).
                     chainList.addPoint(new Location(anchorSource.x, anchorNext.y));
                  }
                  layoutGraph.setChain(edge, chainList);
               }
               else
               {
                  Location endPoint = pathLayout.firstPoint();
                  pathLayout.setFirstPoint(new Location(mirrorX ? -endPoint.x : endPoint.x, mirrorY ? -endPoint.y : endPoint.y));
               }
               pathCursor.next();
            }
            // Removed only after its layout and edge have been read for this group.
            layoutGraph.removeDummy(layoutGroup.dummyNode);
            ++n;
         }
         // Checked once, after every group is back in place; the choice of axes rests on the
         // balances summed above.
         boolean compact = self.isCompact();
         // With compact set, an axis where most collapsed nodes were mirrored is flipped for the
         // whole drawing.
         if(compact && (xBalance < 0 || yBalance < 0))
         {
            // Every node is visited, moved group nodes included, because the flip covers the whole
            // drawing.
            NodeCursor nodeCursor = layoutGraph.nodeCursor();
            while(nodeCursor.valid())
            {
               Node node = nodeCursor.current();
               NodeLayout nodeLayout = layoutGraph.getNodeLayout(node);
               if(xBalance < 0)
               {
                  // Mirrors about x = 0 keeping the width: a node from x 10 to 40 ends from -40 to
                  // -10.
                  nodeLayout.setLocation(-nodeLayout.getX() - nodeLayout.getWidth(), nodeLayout.getY());
               }
               if(yBalance < 0)
               {
                  // The same mirror about y = 0: a node from y 5 to 25 ends from -25 to -5.
                  nodeLayout.setLocation(nodeLayout.getX(), -nodeLayout.getY() - nodeLayout.getHeight());
               }
               // Only out edges are visited, so each edge is flipped exactly once.
               EdgeCursor outEdges = node.outEdges();
               while(outEdges.valid())
               {
                  Edge edge = outEdges.current();
                  EdgeLayout edgeLayout = layoutGraph.getEdgeLayout(edge);
                  // The edge's first and last points and every chain point are flipped on the same
                  // axes as the nodes.
                  Location location = edgeLayout.firstPoint();
                  edgeLayout.setFirstPoint(new Location(xBalance < 0 ? -location.x : location.x, yBalance < 0 ? -location.y : location.y));
                  location = edgeLayout.lastPoint();
                  edgeLayout.setLastPoint(new Location(xBalance < 0 ? -location.x : location.x, yBalance < 0 ? -location.y : location.y));
                  ChainList chainList = layoutGraph.getChain(edge);
                  // Walks every handle of the chain, so all its points are flipped before setChain
                  // writes it back.
                  Handle handle = chainList.firstHandle();
                  while(handle != null)
                  {
                     location = (Location)handle.value();
                     handle.setValue(new Location(xBalance < 0 ? -location.x : location.x, yBalance < 0 ? -location.y : location.y));
                     handle = handle.next();
                  }
                  layoutGraph.setChain(edge, chainList);
                  outEdges.next();
               }
               nodeCursor.next();
            }
         }
         // The records hold graph elements, so the list is emptied before returning.
         groups.clear();
         return;
      }
   }

   /**
    * Needs a core layouter; canLayout reports false without one.
    */
   protected void layoutWithKey(LayoutGraph graph, DataProvider dataProvider)
   {
      CoreLayouter core = getCoreLayouter();
      graph.addDataProvider(DUMMY_NODE_KEY, dataProvider);
      core.doLayout(graph);
      graph.removeDataProvider(DUMMY_NODE_KEY);
   }

   public CoreLayouter getCoreLayouter()
   {
      return coreLayouter;
   }

   /**
    * Needed before any doLayout that splits the graph, since the core layouter is called without a
    * check.
    */
   public void setCoreLayouter(CoreLayouter coreLayouter)
   {
      this.coreLayouter = coreLayouter;
   }

   public CoreLayouter getPartLayouter()
   {
      return this.partLayouter;
   }

   /**
    * Replaces the layouter used for single groups and for the unsplit cases; null makes canLayout
    * false.
    */
   public void setPartLayouter(CoreLayouter partLayouter)
   {
      this.partLayouter = partLayouter;
   }

   public boolean isCompact()
   {
      return compact;
   }

   /**
    * Takes effect on the next doLayout.
    */
   public void setCompact(boolean compact)
   {
      this.compact = compact;
   }

   /**
    * State kept per collapsed group: its dummy node, the edge from the group's first node to it,
    * the group's nodes, its box before the move and its path edges.
    */
   static final class LayoutGroup
   {
      public Node dummyNode;
      public Edge edge;
      /**
       * The group's nodes; the first is the anchor kept in the main graph and the source of the
       * dummy edge.
       */
      public EdgeList2 layer;
      public Rectangle2D bounds;
      /**
       * The group's path edges, whose points are shifted and mirrored with the group.
       */
      public EdgeList pathInfo;
   }

   /**
    * Answers only contains; every default getter throws, so users of DUMMY_NODE_KEY must ask
    * contains.
    */
   final static class NodeSetFilter implements DataProvider
   {
      /**
       * Holds the given set itself, not a copy, so membership follows that set.
       */
      private Set nodes;

      NodeSetFilter(Set set)
      {
         this.nodes = set;
      }

      public Object getDefaultObject(Object key)
      {
         throw new UnsupportedOperationException("Objects not supported!");
      }

      /**
       * Membership in the set is the whole answer; any object may be asked.
       */
      public boolean contains(Object node)
      {
         return nodes.contains(node);
      }

      @Override
      public double getDefaultDouble(Object key) {
         throw new UnsupportedOperationException("doubles not supported!");
      }

      @Override
      public int getDefaultInt(Object key) {
         throw new UnsupportedOperationException("ints not supported!");
      }
   }

}
