/*
 * Declares a single callback that receives a LayoutGraph and one node to act on.
 */
package layout.tree;

import layout.sequence.LayoutGraph;

public abstract interface EdgeRouteApplier
{
  public abstract void applyToEdge(LayoutGraph graph, y.graph.Node node);
}
