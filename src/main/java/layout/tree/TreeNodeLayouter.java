/*
 * Lays out one tree node above its children. layoutNode reports every out-edge target as a child.
 * createRouteLayout then takes each child's finished LayoutResult, shifts it sideways against the
 * extent collected so far, and centres the parent over the combined width. It gives each edge an
 * empty chain and a connector placed half the sibling distance above the child bottom with the
 * smallest value. Children's results must already be in childrenRouteResults before
 * createRouteLayout runs.
 */
package layout.tree;

import java.util.Comparator;

import y.geom.Point2;
import y.graph.ChainList;
import y.graph.DataAcceptor;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.Node;
import layout.sequence.LayoutGraph;
import y.layout.tree.LayoutContext2.LayoutResult;

public class TreeNodeLayouter implements SortedLayouter
{

   private double levelDistance = 30;
   private double siblingDistance = 30;


   public double getSiblingDistance()
   {
      return siblingDistance;
   }

   public void setSiblingDistance(double siblingDistance)
   {
      this.siblingDistance = siblingDistance;
   }


   public double getLevelDistance()
   {
      return levelDistance;
   }

   public void setLevelDistance(double levelDistance)
   {
      this.levelDistance = levelDistance;
   }


   public void layoutNode(Node node, DataAcceptor children)
   {
	   // Each child is reported with value 0, so acceptance itself carries no ordering; any order
	   // comes from the comparator.
	   for (Edge e=node.firstOutEdge(); e!=null; e=e.nextOutEdge()){
		   children.accept(e.target(), 0);
	   }
   }

   public Comparator createNodeComparator()
   {
      // getComparator delegates here, so each call returns a new comparator instance.
      return new EdgeWeightComparator();
   }

   /**
    * Places the results of the children of the given node side by side below
    * it, adds them to the node's result and returns that result.
    */
   public LayoutResult createRouteLayout(DataProvider routeResults, DataProvider childrenRouteResults, LayoutGraph graph, Node node, byte routingStyle)
   {
      LayoutResult myResult = (LayoutResult)routeResults.getDefaultObject(node);

      // A node without out edges has no children to place, so it returns its result
      // unchanged.
      if (node.outDegree() == 0){
          return myResult;
      }

      Point2 min = new Point2(0.0);
      Point2 max = new Point2(0.0);
      // The level distance also serves as the horizontal offset applied to each child and added to
      // the total width.
      double desiredParentPos = levelDistance;
      // Starts at Double.MAX_VALUE so the first child's bottom always replaces it; Math.min then
      // keeps the smallest bottom.
      double bottom = Double.MAX_VALUE;

      // In der ersten Phase verkleinern wir die Zwischenraeume soweit wir
      // koennen
      for (Edge e=node.firstOutEdge(); e!=null; e=e.nextOutEdge()){
          Node childNode = e.target();
          // Replaces any earlier bend list of the edge with an empty chain before connector points
          // are set below.
          graph.setChain(e,new ChainList());
          LayoutResult childRoute = (LayoutResult)childrenRouteResults.getDefaultObject(childNode);
          childRoute.setPosition(0, childRoute.corner(2).distanceTo(min));
          double presetDistance = Math.min(max.distanceTo(childRoute.corner(3)), childRoute.x()-max.max());
          childRoute.setPosition(-(presetDistance-desiredParentPos), 0);
          // max collects corner(1) of each placed child and a point built from its x, so the next
          // child's shift is measured against all children placed before it.
          max.add(childRoute.corner(1));
          max.add(new Point2(-Double.MAX_VALUE, 20, childRoute.x()));
          bottom = Math.min(bottom, childRoute.bottom());
      }


      // With max.max() of 100 and the default 30, the width is 130 and the parent's centre sits at
      // 65, then moves left by the node offset.
      double chWidth = max.max()+desiredParentPos;
      double middle = chWidth*0.5;
      double nodeX = middle-graph.getNodeOffset(node);
      // For example, bottom 200, height 40 and sibling distance 30 give nodeY 130.
      double nodeY = bottom - myResult.height()-siblingDistance;

      myResult.setPosition(nodeX, nodeY);
      // middle is reused as the y of every connector; with the numbers above it is 200 - 15 = 185.
      middle = (bottom - siblingDistance * .5);
      for (Edge e=node.firstOutEdge(); e!=null; e=e.nextOutEdge()){
          LayoutResult childRoute = (LayoutResult)childrenRouteResults.getDefaultObject(e.target());
          childRoute.setBounds(childRoute.x(), childRoute.y(), childRoute.x(), middle);
          childRoute.setPoint( childRoute.x(), middle);
          childRoute.setBounds(childRoute.x(), childRoute.y(), graph.getSourcePoint(e).x, middle);
          childRoute.setPoint(graph.getSourcePoint(e).x, middle);
          // Attaches the edge's layout so the child result carries the connector points set just
          // above.
          childRoute.setEdgeLayout(graph.getEdgeLayout(e));
          myResult.addChild(childRoute);
      }

      if(node.childCount()>0){
          switch(routingStyle){
             case 1:
                myResult.setPoint(myResult.x(), myResult.bottom()-this.getLevelDistance());
                myResult.setPoint(myResult.width(), myResult.y());
                break;
             case 3:
                myResult.setPoint(myResult.x(), myResult.bottom()-this.getLevelDistance());
                myResult.setPoint(myResult.top(), myResult.y());
                break;
             case 2:
                myResult.setPoint(myResult.x(), myResult.bottom()-this.getLevelDistance());
                myResult.setPoint(myResult.top()-this.getLevelDistance(), myResult.y());
                myResult.setPoint(myResult.x(), myResult.height());
                break;
             default:
                // Any routing style other than 1, 2 or 3 returns here and skips normalize.
                return myResult;
         }
          // Runs only after one of styles 1, 2 or 3 has added its bend points.
          myResult.normalize();
      }
      return myResult;
   }

   public TreeVisitor createNodeLabel(LayoutContext2 layoutContext, LayoutGraph graph, Node node)
   {
      return null;
   }

   public Comparator getComparator()
   {
      return createNodeComparator();
   }
}
