package graph.layout.ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import y.util.Comparators;

/**
 * Maintains pairs of graph nodes and node metrics.
 */
public class OrderedPairs {

    private ArrayList pairs;
    private boolean sorted;

    /**
     * Creates an unsorted instance holding a single pair.
     */
    OrderedPairs(final GraphNode edge, final NodeMetrics nm) {
        // A single-pair instance is flagged as unsorted even though one pair is trivially ordered.
        pairs = new ArrayList();
        pairs.add(new Pair(edge, nm));
        sorted = false;
    }

    /**
     * Creates a sorted instance holding all combinations of the given items.
     */
    OrderedPairs(final Collection edges, final Collection nodes) {
        boolean c = DebugFlags.enabled;
        pairs = new ArrayList();
        // Build order does not matter after sorting. For edges with indices 2 and 1 and nodes 0
        // and 1, the order becomes (1,0), (1,1), (2,0), (2,1).
        for (final Iterator nc = nodes.iterator(); nc.hasNext();) {
            final NodeMetrics nm = (NodeMetrics) nc.next();
            for (final Iterator ec = edges.iterator(); ec.hasNext();) {
                final GraphNode edge = (GraphNode) ec.next();
                pairs.add(new Pair(edge, nm));
            }
        }

        Collections.sort(pairs);
        // An empty collection on either side gives an empty sorted instance, on which the getFirst
        // methods throw IndexOutOfBoundsException.
        sorted = true;
    }

    /**
     * Returns an unmodifiable collection of pairs.
     */
    public Collection getPairs() {
        return Collections.unmodifiableCollection(pairs);
    }

    public boolean isSorted() {
        return sorted;
    }

    /**
     * Returns the graph node of the first pair.
     */
    public GraphNode getFirstEdge() {
        return ((Pair) pairs.get(0)).edge;
    }

    /**
     * Returns the node metrics of the first pair.
     */
    public NodeMetrics getFirstNode() {
        return ((Pair) pairs.get(0)).node;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final OrderedPairs that = (OrderedPairs) o;

        // Equality includes the sorted flag. Pair keeps Object's equals, so pairs are compared by
        // identity.
        if (sorted != that.sorted) return false;
        if (pairs != null ? !pairs.equals(that.pairs) : that.pairs != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (pairs != null ? pairs.hashCode() : 0);
        // Uses the same fields as equals, so equal instances get equal hash codes.
        result = 31 * result + (sorted ? 1 : 0);
        return result;
    }

    public static final class Pair implements Comparable {
        final GraphNode edge;
        final NodeMetrics node;

        private Pair(final GraphNode edge, final NodeMetrics node) {
            this.edge = edge;
            this.node = node;
        }

        public GraphNode getEdge() {
            return edge;
        }

        public NodeMetrics getNode() {
            return node;
        }

        /**
         * Orders by graph node index first and by node metrics index on ties.
         */
        public int compareTo(Object o) {
            final Pair that = (Pair) o;

            // compare graph node indices
            int c = Comparators.compareInts(edge.getIndex(), that.edge.getIndex());
            if (c != 0) {
                return c;
            }

            // compare node metrics indices
            return Comparators.compareInts(node.getIndex(), that.node.getIndex());
        }
    }
}
