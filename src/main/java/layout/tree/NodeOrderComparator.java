package layout.tree;

import java.util.Comparator;

import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.Node;
import y.util.Comparators;

/**
 * Compares edges by the values that the data provider registered under
 * {@link #NODE_ORDER_KEY} in the graph holds for their target nodes. Values
 * that are not {@link Comparable} come first; without such a data provider
 * all edges are equal.
 */
public class NodeOrderComparator implements Comparator, Comparators.SafeComparator
{

   /**
    * The data provider key for a node map to sort the children of a node.
    */
   public static final Object NODE_ORDER_KEY = "y.layout.tree.TreeLayouter.NODE_ORDER_DPKEY";

   public int compare(Object object, Object object2)
   {
      Edge edge = (Edge)object;
      Edge edge2 = (Edge)object2;
      Node node = edge.target();
      Node node2 = edge2.target();
      // Looked up on every call in the first target's graph; both targets are taken to share that
      // graph.
      DataProvider idp = node.getGraph().getDataProvider(NODE_ORDER_KEY);
      if(idp == null)
      {
         return 0;
      }
      Object object3 = idp.getDefaultObject(node);
      Object object4 = idp.getDefaultObject(node2);
      if(!(object3 instanceof Comparable))
      {
         if(object4 instanceof Comparable)
         {
            return -1;
         }
         return 0;
      }
      if(object4 instanceof Comparable)
      {
         // Two comparable values use the first one's compareTo, which may throw when their types
         // do not match.
         return ((Comparable)object3).compareTo(object4);
      }
      return 1;
   }
}
