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

   private CoreLayouter coreLayouter;
   private CoreLayouter partLayouter;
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

   public void doLayout(LayoutGraph layoutGraph)
   {
      TreeComponentLayouter self = this;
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
      EdgeList2[] edgeList2Array = CycleChecks.components(layoutGraph);
      EdgeCursor edgeCursor2 = layoutGraph.edgeCursor();
      while(edgeCursor2.valid())
      {
         layoutGraph.reverseEdge(edgeCursor2.current());
         edgeCursor2.next();
      }
      // The reversed grouping is only used for this check; the splitting below still works on the
      // groups from the unreversed graph.
      if(edgeList2Array.length == 1 && edgeList2Array[0].size() == layoutGraph.nodeCount())
      {
         if(GraphPredicates.isIndependentSet(layoutGraph))
         {
            self.partLayouter.doLayout(layoutGraph);
            return;
         }
         new BasicCoreLayouter(self.partLayouter).doLayout(layoutGraph);
         return;
      }
      GraphCleaner graphCleaner = new GraphCleaner(layoutGraph);
      HashSet hashSet = new HashSet();
      // edgeList[n] holds the paths of components[n]; both arrays are read with the same index.
      EdgeList[] edgeList = CycleChecks.pathsOf(layoutGraph, components);
      ArrayList<LayoutGroup> arrayList = new ArrayList<LayoutGroup>();
      // All nodes are taken out through the cleaner first; the loop then reinserts one group's
      // edges at a time, so the part layouter sees that group alone.
      graphCleaner.removeAllNodes();
      // lay out each component of more than two nodes on its own and replace it by a dummy node of its size
      int n = 0;
      while(n < components.length)
      {
         EdgeList2 edgeList2 = components[n];
         EdgeList edgeList3 = edgeList[n];
         edgeList2.firstNode();
         if(edgeList2.size() > 2)
         {
            GraphCleaner.reinsertEdges(layoutGraph, edgeList3.edgeCursor());
            // Taken before the part layout runs; its corner becomes the dummy node's first
            // location.
            Rectangle rectangle = layoutGraph.boundingBox();
            self.partLayouter.doLayout(layoutGraph);
            // Minimums start at the largest double and maximums at its negative, so the first node
            // seen sets both.
            double d = Double.MAX_VALUE;
            double d2 = Double.MAX_VALUE;
            double d3 = -1.7976931348623157E308;
            double d4 = -1.7976931348623157E308;
            NodeCursor nodeCursor = edgeList2.nodeCursor();
            // The first node is skipped here and when moving below: it is the source of the dummy
            // edge and stays in the main graph.
            nodeCursor.next();
            while(nodeCursor.valid())
            {
               NodeLayout nodeLayout = layoutGraph.getNodeLayout(nodeCursor.current());
               d = Math.min(d, nodeLayout.getX());
               d2 = Math.min(d2, nodeLayout.getY());
               d3 = Math.max(d3, nodeLayout.getX() + nodeLayout.getWidth());
               d4 = Math.max(d4, nodeLayout.getY() + nodeLayout.getHeight());
               nodeCursor.next();
            }
            // Bends widen the box too, so the dummy node reserves room for edges. Nodes spanning x
            // 10 to 40 and 60 to 90 with a bend at x 100 give a width of 100 - 10 = 90.
            EdgeCursor edgeCursor3 = edgeList3.edgeCursor();
            while(edgeCursor3.valid())
            {
               EdgeLayout edgeLayout = layoutGraph.getEdgeLayout(edgeCursor3.current());
               for(int i = 0; i < edgeLayout.pointCount(); ++i)
               {
                  Location location = edgeLayout.getPoint(i);
                  d = Math.min(d, location.x);
                  d2 = Math.min(d2, location.y);
                  d3 = Math.max(d3, location.x);
                  d4 = Math.max(d4, location.y);
               }
               edgeCursor3.next();
            }
            edgeList2.nodeCursor().next();
            Node node3 = layoutGraph.createNode();
            // Collects the dummy nodes so the core layouter can tell them apart through
            // DUMMY_NODE_KEY.
            hashSet.add(node3);
            NodeLayout nodeLayout = layoutGraph.getNodeLayout(node3);
            nodeLayout.setSize(d3 - d, d4 - d2);
            nodeLayout.setLocation(rectangle.x, rectangle.y);
            Edge edge = layoutGraph.createEdge(edgeList2.firstNode(), node3);
            graphCleaner.removeNodeSet(edgeList2);
            graphCleaner.removeAllNodes();
            LayoutGroup layoutGroup = new LayoutGroup();
            layoutGroup.edge = edge;
            layoutGroup.dummyNode = node3;
            // The box in the part layout's coordinates; its center is the origin when the group is
            // moved back.
            layoutGroup.bounds = new Rectangle2D.Double(d, d2, d3 - d, d4 - d2);
            layoutGroup.layer = edgeList2;
            layoutGroup.pathInfo = edgeList[n];
            arrayList.add(layoutGroup);
         }
         ++n;
      }
      graphCleaner.removePendingElements();
      n = 0;
      while(true)
      {
         if(n < arrayList.size())
         {
            NodeCursor nodeCursor = ((LayoutGroup)arrayList.get(n)).layer.nodeCursor();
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
         self.layoutWithKey(layoutGraph, new NodeSetFilter(hashSet));
         graphCleaner.removePendingElements();
         int n2 = 0;
         int n3 = 0;
         // move each component to the place of its dummy node, mirrored where the dummy edge points left or up
         n = 0;
         while(n < arrayList.size())
         {
            Location location;
            Location location1;
            boolean bl;
            LayoutGroup layoutGroup = (LayoutGroup)arrayList.get(n);
            // Read before removeBends below clears the bends; it is added back to the anchor edge
            // further down.
            Location location2 = layoutGraph.getEdgeLayout(layoutGroup.edge).firstPoint();
            EdgeLayout edgeLayout3 = layoutGraph.getEdgeLayout(layoutGroup.edge);
            if(edgeLayout3.pointCount() > 0)
            {
               location = layoutGraph.getSourcePoint(layoutGroup.edge);
               location1 = edgeLayout3.getPoint(0);
               // True when the first segment of the dummy edge is more horizontal than vertical;
               // decides which corner the anchor edge gets.
               bl = Math.abs(location.x - location1.x) > Math.abs(location.y - location1.y);
            }
            else
            {
               location = layoutGraph.getSourcePoint(layoutGroup.edge);
               location1 = layoutGraph.getTargetPoint(layoutGroup.edge);
               bl = Math.abs(location.x - location1.x) > Math.abs(location.y - location1.y);
            }
            NodeLayout nodeLayout = layoutGraph.getNodeLayout(layoutGroup.dummyNode);
            // Each node keeps its offset from the group's box center, applied to the dummy's
            // center and negated on a mirrored axis. Box center (50, 50), dummy center (200, 300)
            // and node center (70, 40) give (220, 290), or (180, 290) when mirrored in x.
            double d = layoutGroup.bounds.getCenterX();
            double d5 = layoutGroup.bounds.getCenterY();
            double d6 = nodeLayout.getX() + nodeLayout.getWidth() / 2.0;
            double d7 = nodeLayout.getY() + nodeLayout.getHeight() / 2.0;
            NodeCursor nodeCursor = layoutGroup.layer.nodeCursor();
            nodeLayout = layoutGraph.getNodeLayout(nodeCursor.current());
            boolean bl2 = layoutGraph.getTargetPoint(layoutGroup.edge).x < layoutGraph.getSourcePoint(layoutGroup.edge).x;
            boolean bl3 = layoutGraph.getTargetPoint(layoutGroup.edge).y < layoutGraph.getSourcePoint(layoutGroup.edge).y;
            layoutGraph.removeBends(layoutGroup.edge);
            // Group sizes are summed with the sign of their direction; a negative total means most
            // collapsed nodes went the mirrored way on that axis.
            n2 += bl2 ? -layoutGroup.layer.size() : layoutGroup.layer.size();
            n3 += bl3 ? -layoutGroup.layer.size() : layoutGroup.layer.size();
            nodeCursor.next();
            while(nodeCursor.valid())
            {
               nodeLayout = layoutGraph.getNodeLayout(nodeCursor.current());
               double d8 = nodeLayout.getX() + nodeLayout.getWidth() / 2.0;
               double d9 = nodeLayout.getY() + nodeLayout.getHeight() / 2.0;
               double d10 = bl2 ? d6 - (d8 - d) : d6 + (d8 - d);
               double d11 = bl3 ? d7 - (d9 - d5) : d7 + (d9 - d5);
               nodeLayout.setLocation(d10 - nodeLayout.getWidth() / 2.0, d11 - nodeLayout.getHeight() / 2.0);
               nodeCursor.next();
            }
            // Bends of the group's paths get the same shift and mirroring as its nodes.
            ArrayList<Location> arrayList2 = new ArrayList<Location>(6);
            EdgeCursor pathCursor = layoutGroup.pathInfo.edgeCursor();
            while(pathCursor.valid())
            {
               arrayList2.clear();
               Edge edge = pathCursor.current();
               EdgeLayout edgeLayout4 = layoutGraph.getEdgeLayout(edge);
               arrayList2.clear();
               for(int i = 0; i < edgeLayout4.pointCount(); ++i)
               {
                  Location location3 = edgeLayout4.getPoint(i);
                  double d16 = location3.x;
                  double d17 = location3.y;
                  double d18 = bl2 ? d6 - (d16 - d) : d6 + (d16 - d);
                  double d19 = bl3 ? d7 - (d17 - d5) : d7 + (d17 - d5);
                  arrayList2.add(new Location(d18, d19));
               }
               edgeLayout4.clearPoints();
               for(int i = 0; i < arrayList2.size(); ++i)
               {
                  Location location4 = (Location)arrayList2.get(i);
                  edgeLayout4.addPoint(location4.x, location4.y);
               }
               if(edge.source() == layoutGroup.layer.firstNode())
               {
                  Location location5 = edgeLayout4.lastPoint();
                  edgeLayout4.setLastPoint(new Location(bl2 ? -location5.x : location5.x, bl3 ? -location5.y : location5.y));
                  edgeLayout4.addPoint(location2);
                  Location location6 = layoutGraph.getSourcePoint(edge);
                  Location location7 = edgeLayout4.pointCount() > 0 ? edgeLayout4.getPoint(0) : layoutGraph.getTargetPoint(edge);
                  ChainList chainList = layoutGraph.getChain(edge);
                  // Adds one corner so the anchor edge runs orthogonally, horizontal first when
                  // the dummy edge left mostly horizontally.
                  if(bl)
                  {
                     chainList.addPoint(new Location(location7.x, location6.y));
                  }
                  else
                  {
                     chainList.addPoint(new Location(location6.x, location7.y));
                  }
                  layoutGraph.setChain(edge, chainList);
               }
               else
               {
                  Location location5 = edgeLayout4.firstPoint();
                  edgeLayout4.setFirstPoint(new Location(bl2 ? -location5.x : location5.x, bl3 ? -location5.y : location5.y));
               }
               pathCursor.next();
            }
            // Removed only after its layout and edge have been read for this group.
            layoutGraph.removeDummy(layoutGroup.dummyNode);
            ++n;
         }
         boolean bl4 = self.isCompact();
         // With compact set, an axis where most collapsed nodes were mirrored is flipped for the
         // whole drawing.
         if(bl4 && (n2 < 0 || n3 < 0))
         {
            NodeCursor nodeCursor = layoutGraph.nodeCursor();
            while(nodeCursor.valid())
            {
               Node node = nodeCursor.current();
               NodeLayout nodeLayout = layoutGraph.getNodeLayout(node);
               if(n2 < 0)
               {
                  // Mirrors about x = 0 keeping the width: a node from x 10 to 40 ends from -40 to
                  // -10.
                  nodeLayout.setLocation(-nodeLayout.getX() - nodeLayout.getWidth(), nodeLayout.getY());
               }
               if(n3 < 0)
               {
                  nodeLayout.setLocation(nodeLayout.getX(), -nodeLayout.getY() - nodeLayout.getHeight());
               }
               // Only out edges are visited, so each edge is flipped exactly once.
               EdgeCursor edgeCursor4 = node.outEdges();
               while(edgeCursor4.valid())
               {
                  Edge edge = edgeCursor4.current();
                  EdgeLayout edgeLayout = layoutGraph.getEdgeLayout(edge);
                  Location location = edgeLayout.firstPoint();
                  edgeLayout.setFirstPoint(new Location(n2 < 0 ? -location.x : location.x, n3 < 0 ? -location.y : location.y));
                  location = edgeLayout.lastPoint();
                  edgeLayout.setLastPoint(new Location(n2 < 0 ? -location.x : location.x, n3 < 0 ? -location.y : location.y));
                  ChainList chainList = layoutGraph.getChain(edge);
                  Handle handle = chainList.firstHandle();
                  while(handle != null)
                  {
                     location = (Location)handle.value();
                     handle.setValue(new Location(n2 < 0 ? -location.x : location.x, n3 < 0 ? -location.y : location.y));
                     handle = handle.next();
                  }
                  layoutGraph.setChain(edge, chainList);
                  edgeCursor4.next();
               }
               nodeCursor.next();
            }
         }
         arrayList.clear();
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

   public void setCoreLayouter(CoreLayouter coreLayouter)
   {
      this.coreLayouter = coreLayouter;
   }

   public CoreLayouter getPartLayouter()
   {
      return this.partLayouter;
   }

   public void setPartLayouter(CoreLayouter partLayouter)
   {
      this.partLayouter = partLayouter;
   }

   public boolean isCompact()
   {
      return compact;
   }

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
      public EdgeList2 layer;
      public Rectangle2D bounds;
      public EdgeList pathInfo;
   }

   /**
    * Answers only contains; every default getter throws, so users of DUMMY_NODE_KEY must ask
    * contains.
    */
   final static class NodeSetFilter implements DataProvider
   {
      private Set nodes;

      NodeSetFilter(Set set)
      {
         this.nodes = set;
      }

      public Object getDefaultObject(Object key)
      {
         throw new UnsupportedOperationException("Objects not supported!");
      }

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
