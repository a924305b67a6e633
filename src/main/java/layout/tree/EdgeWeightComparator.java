package layout.tree;

import java.util.Comparator;

import y.base.Edge;
import y.base.Node;
import layout.sequence.LayoutGraph;
import y.util.Comparators;

/**
 * A comparator that orders edges by the weight of their target nodes.
 */
public class EdgeWeightComparator implements Comparator, Comparators.SafeComparator {
  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;
    Node target1 = e1.target();
    Node target2 = e2.target();
    LayoutGraph graph = (LayoutGraph) target1.getGraph();
    // Both weights are read from the first target's graph. Scaling by 100 and truncating makes
    // close weights equal: 2.004 against 2.0 gives 0.
    return (int) (100 * (graph.getWeight(target1) - graph.getWeight(target2)));
  }
}
