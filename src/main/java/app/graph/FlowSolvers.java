/*
 * Static entry points that hand a graph with node balances and edge data to a new solver instance
 * on each call and return the solver's int result. The bound-based variants delegate to
 * NetworkSimplex.rank, with or without callbacks and a time limit. The cost-based variants
 * delegate to TightTreeBuilder.solve; the map-based one first copies balances and costs into int
 * arrays and afterwards copies the node array back into the balance map. Variants without a limit
 * pass Long.MAX_VALUE.
 */
package app.graph;

public class FlowSolvers {
   public static int solve(y.d.d g, y.d.i balances, y.d.k lowerBounds, y.d.k upperBounds) {
      // Passes null for the edge map and the node, and false for the flag.
      return solveWithCallbacks(g, balances, lowerBounds, upperBounds, (y.d.j)null, (y.d.y_2)null, false);
   }

   public static int solveWithLimit(y.d.d g, y.d.i balances, y.d.k lowerBounds, y.d.k upperBounds, long timeLimitInMilliseconds) {
      return solveWithCallbacksLimit(g, balances, lowerBounds, upperBounds, (y.d.j)null, (y.d.y_2)null, false, timeLimitInMilliseconds);
   }

   public static int solveWithCallbacks(y.d.d g, y.d.i balances, y.d.k lowerBounds, y.d.k upperBounds, y.d.j isFeasibleEdge, y.d.y_2 feasiblityNode, boolean isObjectiveNode) {
      NetworkSimplex solver = new NetworkSimplex();
      return solver.rank(g, balances, lowerBounds, upperBounds, isFeasibleEdge, feasiblityNode, isObjectiveNode);
   }

   public static int solveWithCallbacksLimit(y.d.d g, y.d.i balances, y.d.k lowerBounds, y.d.k upperBounds, y.d.j isFeasibleEdge, y.d.y_2 feasibilityNode, boolean isObjectiveNode, long timeLimitInMilliseconds) {
      NetworkSimplex solver = new NetworkSimplex();
      return solver.rank(g, balances, lowerBounds, upperBounds, isFeasibleEdge, feasibilityNode, isObjectiveNode, timeLimitInMilliseconds);
   }

   public static int solveCosts(y.d.d g, y.d.i balances, y.d.j costs) {
      return solveCostsLimit(g, balances, costs, Long.MAX_VALUE);
   }

   public static int solveCostsLimit(y.d.d g, y.d.i balances, y.d.j costs, long timeLimitInMilliseconds) {
      int count = Counter.count;
      TightTreeBuilder solver = new TightTreeBuilder();
      // Supply array sized by g.new__3() and indexed by node.e(), filled from the balance map.
      int[] nodeSupply = new int[g.new__3()];
      y.d.e edgeCosts = g.b();

      int[] array;
      while(true) {
         if(edgeCosts.do_()) {
            y.d.y_2 node = edgeCosts.c();
            array = nodeSupply;
            if(count != 0) {
               break;
            }

            nodeSupply[node.e()] = balances.a(node);
            edgeCosts.if_();
            if(count == 0) {
               continue;
            }
         }

         // Cost array sized by g.case__3() and indexed by each edge's o(), filled from the cost
         // map.
         array = new int[g.case__3()];
         break;
      }

      int[] edgeArray = array;
      y.d.z solution = g.int__3();

      while(solution.do_()) {
         y.d.h nc = solution.f();
         edgeArray[nc.o()] = costs.a(nc);
         solution.if_();
         if(count != 0) {
            break;
         }
      }

      // The solver receives nodeSupply itself, so whatever it leaves in that array is what gets
      // written back below.
      int limitedSearch = solver.solve(g, nodeSupply, edgeArray, timeLimitInMilliseconds);
      y.d.e nodeCursor = g.b();

      // Writes the computed node values back into the map.
      while(nodeCursor.do_()) {
         y.d.y_2 node = nodeCursor.c();
         balances.a(node, nodeSupply[node.e()]);
         nodeCursor.if_();
         if(count != 0) {
            break;
         }
      }

      return limitedSearch;
   }

   public static int solveArrays(y.d.d g, int[] nodeSupply, int[] edgeCosts) {
      return solveArraysLimit(g, nodeSupply, edgeCosts, Long.MAX_VALUE);
   }

   public static int solveArraysLimit(y.d.d g, int[] nodeSupply, int[] edgeCosts, long limitedSearch) {
      TightTreeBuilder solver = new TightTreeBuilder();
      // The arrays go straight to the solver without copies, so the caller sees their contents as
      // the solver left them.
      return solver.solve(g, nodeSupply, edgeCosts, limitedSearch);
   }
}
