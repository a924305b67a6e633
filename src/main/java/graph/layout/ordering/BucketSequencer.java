/*
 * Sequences a graph one connected component at a time. apply labels each node with its component
 * index in a temporary node map, and hands a single-component graph straight to the delegate.
 * Otherwise it gathers the nodes into one list per component and optionally sorts those lists with
 * the comparator. For each list it shows only that list's nodes, lets the delegate fill a fresh
 * subgroup of the input group, and has the partitioner merge that subgroup into the input. The
 * node map is released on every exit path.
 */
package graph.layout.ordering;

import java.util.Comparator;
import layout.sequence.LayoutGraph;
import app.graph.Flags;
import y.graph.DataProvider;
import y.graph.NodeCursor;
import y.graph.NodeList;
import y.graph.NodeMap;
import y.util.Comparators;
import y.util.GroupHider;

/**
 * Sequencer that handles each connected component of the graph separately
 * with a delegate sequencer and merges the results with a {@link Partitioner}.
 * The components may be ordered with a comparator.
 * 
 * @see PortAlignment
 */
public class BucketSequencer implements Sequencer {

    /**
     * Delegate and partitioner are never null, because the constructor and setters throw
     * NullPointerException for null. The comparator may be null, which leaves the components in
     * index order.
     */
    private Sequencer delegate;
    private Partitioner partitioner;
    private Comparator comparator;

    /**
     * Defaults to a PortAlignment in its default mode and to no comparator, so components keep
     * their index order.
     */
    public BucketSequencer(final Sequencer delegate) {
        this(delegate, new PortAlignment(), null);
    }

    public BucketSequencer(final Sequencer delegate, final Partitioner partitioner,
            final Comparator comparator) {
        if (delegate == null || partitioner == null) {
            throw new NullPointerException();
        }
        this.comparator = comparator;
        this.partitioner = partitioner;
        this.delegate = delegate;
    }

    public void apply(final LayoutGraph graph, final ChainGroup input, final ItemLookup nl) {
        boolean c = DebugFlags.enabled;
        final Sequencer delegate = getDelegate();
        final Partitioner partitioner = getPartitioner();
        final NodeMap pm = graph.createNodeMap();

        try {
            // partition into connected components
            final int count = Flags.countComponents(graph, pm);
            // With one component no hiding or merging is needed; the return still passes through
            // finally, which disposes the map.
            if (count == 1) {
                delegate.apply(graph, input, nl);
                return;
            }

            final NodeList[] buckets = new NodeList[count];
            for (int i = 0; i < buckets.length; i++) {
                buckets[i] = new NodeList();
            }

            // collect partitions and sort them according to the
            // comparator
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                // The map value is used as an array index, so it must lie between 0 and count
                // minus 1.
                buckets[pm.getInt(nc.node())].add(nc.node());
                if (c) {
                    sortBuckets(buckets, pm);
                }
            }

            // Sorting reorders the bucket array, which sets the order in which the partitioner
            // merges the components.
            sortBuckets(buckets, pm);
            final GroupHider hider = new GroupHider(graph, pm);

            // now place partitions one after the other...
            for (int i = 0; i < count; i++) {
                hider.showOnly(pm.createProvider(buckets[i].nodes()));

                final ChainGroup cg = input.createSubGroup();

                delegate.apply(graph, cg, nl);

                // merge the component into the input group
                partitioner.assignPlacement(graph, nl, cg, input);
            }

            hider.unhideAll();
        } finally {
            graph.disposeNodeMap(pm);
        }
    }

    protected void sortBuckets(final NodeList[] buckets, final DataProvider pm) {
        final Comparator c = getComparator();
        if (c != null) {
            Comparators.sortArray(buckets, c);
        }
    }

    public Sequencer getDelegate() {
        return delegate;
    }

    public void setDelegate(final Sequencer delegate) {
        if (delegate == null) {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }

    public Partitioner getPartitioner() {
        return partitioner;
    }

    public void setPartitioner(final Partitioner partitioner) {
        if (partitioner == null) {
            throw new NullPointerException();
        }
        this.partitioner = partitioner;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(final Comparator compare) {
        this.comparator = compare;
    }

}
