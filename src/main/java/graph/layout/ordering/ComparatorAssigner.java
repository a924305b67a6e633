/*
 * Gives every chain of a group a new ChainList built from a cursor over its current list, sets the
 * configured comparator on it, and stores that list back into the chain.
 */
package graph.layout.ordering;

import java.util.Comparator;
import layout.sequence.LayoutGraph;
import y.graph.ChainList;

/**
 * Basic Comparator assigner for labels that sets a user-specified Comparator
 * into the labels.
 *
 */
public class ComparatorAssigner implements Assigner {
    
    /**
     * May be null, as the no-argument constructor leaves it; it is set on each list as given.
     */
    private Comparator comparator;
    
    public ComparatorAssigner() {
        this(null);
    }

    public ComparatorAssigner(final Comparator comparator) {
        setComparator(comparator);
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setComparator(final Comparator comparator) {
        this.comparator = comparator;
    }
    
    public void assignComparators(final LayoutGraph graph, final ChainGroup cgl,
            final ItemLookup gl, DummyNodeFactory nb) {
        boolean c = DebugFlags.enabled;
        for (int i = 0; i < cgl.size(); i++) {
            // copy the list of the label node
            final ChainList list = new ChainList(cgl.get(i).getList().cursor());
            // set comparator
            list.setComparator(comparator);
            cgl.get(i).setList(list);
            if (c) {
                continue;
            }
        }
    }
}
