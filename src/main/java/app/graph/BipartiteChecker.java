/*
 * Decides whether a graph is two-colorable: an EdgeVisitor subclass gives each node RED or BLUE in
 * a coloring and clears a flag when an edge joins two nodes of one color. The one-argument
 * overload takes its coloring from the graph and hands it back to the graph after the check.
 */
package app.graph;

public class BipartiteChecker {

	public static final Object RED = "RED";
	public static final Object BLUE = "BLUE";

	public static boolean isBipartite(y.d.d graph) {
		y.d.i coloring = graph.f();
		boolean result = isBipartite(graph, coloring);
		graph.a(coloring);
		return result;
	}

	public static boolean isBipartite(y.d.d graph, y.d.i coloring) {
		ColoringVisitor visitor = new ColoringVisitor(coloring);
		visitor.traverse(graph);
		return visitor.bipartite;
	}

	static class ColoringVisitor extends EdgeVisitor {
		y.d.i coloring;
		boolean bipartite = true;

		ColoringVisitor(y.d.i coloring) {
			this.coloring = coloring;
		}

		protected void visitNode(y.d.y_2 node, int id) {
			if (coloring.for_(node) == null) {
				coloring.a(node, RED);
			}
		}

		protected void visitEdge(y.d.h edge, y.d.y_2 knownEndpoint, boolean outgoing) {
			y.d.y_2 unknownEndpoint = edge.for_(knownEndpoint);
			if (coloring.for_(knownEndpoint) == null) {
				// An uncolored known endpoint takes the opposite of the other end's color; if that
				// end is also uncolored (null), the test against RED fails, so it gets RED.
				coloring.a(knownEndpoint, coloring.for_(unknownEndpoint) == RED ? BLUE : RED);
			}
			if (coloring.for_(knownEndpoint) == coloring.for_(unknownEndpoint)) {
				bipartite = false;
			}
		}
	}

}
