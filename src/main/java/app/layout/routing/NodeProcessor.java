package app.layout.routing;

import y.d.a;

/**
 * Processes a layout context and provides an edge list.
 */
public interface NodeProcessor {
    public void apply(LayoutContext aContext);

    /**
     * Returns a y.d.a, the same list type the other routing classes use for edges.
     */
    public a getNodes();
}
