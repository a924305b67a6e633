/*
 * Entry points that hand graph capacity data to solver objects and return their int result.
 * computeAndMark also runs a depth-first marking from s into component after its solver call.
 */
package app.graph;

import y.model.BooleanMap;
import y.model.DataProvider;
import y.model.Edge;
import y.model.Graph;
import y.model.Node;
import y.model.NodeMap;

public class NodeReachability {
    
    public static int computeFromRoot(Graph g, DataProvider residual, DataProvider lo, DataProvider hi, DataProvider minCap, BooleanMap reachable, NodeMap component) {
        Interval cst = new Interval();
        return cst.solve(g, residual, lo, hi, minCap, reachable, component);
    }
    
    public static int computeSequence(Graph g, DataProvider lo, DataProvider hi, DataProvider minCap, BooleanMap reachable, NodeMap component) {
        // The graph's default data provider is passed as the residual provider of computeFromRoot.
        return computeFromRoot(g, g.defaultDataProvider(), lo, hi, minCap, reachable, component);
    }
    
    public static int computeBetween(Graph graph, Node root, Node from, DataProvider minResidualCapacities, DataProvider maxResidualCapacities, BooleanMap reachable, NodeMap component) {
        Interval cst = new Interval();
        return cst.solveBetween(graph, root, from, minResidualCapacities, maxResidualCapacities, reachable, component);
    }
    
    public static int computeBetweenNodes(Graph graph, Node root, Node from, DataProvider minResidualCapacities, BooleanMap reachable) {
        ResidualSolver rs = new ResidualSolver();
        return rs.solve(graph, root, from, minResidualCapacities, reachable);
    }
    
    public static int computeAndMark(Graph g, Node s, Node t, DataProvider residual, BooleanMap reachable, NodeMap component) {
        int componentCount = computeBetweenNodes(g, s, t, residual, reachable);
        // The solver's count is returned; this marking only fills component.
        markReachable(s, residual, reachable, component);
        return componentCount;
    }
    
    /**
     * Recursive depth-first marking: an out-edge is followed when residual exceeds lo, an in-edge
     * when lo is positive, and nodes already true in component are not entered again, so each node
     * is visited at most once and recursion depth grows with the followed path.
     */
    private static void markReachable(Node s, DataProvider residual, DataProvider lo, NodeMap component) {
        component.setBool(s, true);
        boolean reachable = false;
        for (Edge e = s.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            reachable = component.getBool(e.target());
            // Residual 5 with lo 5 leaves no slack and the target is skipped; residual 6 would
            // reach it.
            if (!reachable && residual.getInt(e) - lo.getInt(e) > 0) {
                markReachable(e.target(), residual, lo, component);
            }
        }
        
        for (Edge e = s.firstInEdge(); e != null; e = e.nextInEdge()) {
            reachable = component.getBool(e.source());
            if (!reachable && lo.getInt(e) > 0) {
                markReachable(e.source(), residual, lo, component);
            }
        }
    }
}
