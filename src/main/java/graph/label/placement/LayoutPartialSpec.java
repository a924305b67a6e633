/*
 * Adapts PartialLayouter to the EdgeLayoutSpec hook: applying the spec runs layoutPartial on the
 * given graph, while the core layouter goes to the superclass.
 */
package graph.label.placement;

import layout.sequence.CoreLayouter;
import layout.sequence.EdgeLayoutSpec;
import layout.sequence.LayoutGraph;

class LayoutPartialSpec extends EdgeLayoutSpec {

    private final PartialLayouter layouter;

    LayoutPartialSpec(PartialLayouter layouter, CoreLayouter coreLayouter) {
        super(coreLayouter);
        this.layouter = layouter;
    }

    protected void applyLayout(LayoutGraph graph) {
        layouter.layoutPartial(graph);
    }

}
