package com.miretra.lang.cli.parser;

import com.miretra.foundation.graph.Arc;
import com.miretra.foundation.graph.ArcIterator;
import com.miretra.foundation.graph.GraphNode;

import java.util.ArrayList;

/**
 * Retriever that folds member keys onto their class node and limits arc types to 1, 2, 4 and 8.
 */
public class LiteNodeRetriever extends NNodeRetriever {

	private final boolean deferMerge;

	public LiteNodeRetriever(ParserContext builder, boolean deferMerge) {
		super(builder);
		this.deferMerge = deferMerge;
	}

	@Override
	public boolean isLite() {
		return true;
	}

	@Override
	protected GraphNode retrieveNode(NodeKey key, boolean createIfNotFound) {

		// member node: look up its class node instead, without creating it
		if (key instanceof MemberNode) {
			// A member key is looked up as the class from getKey2(), and the lookup runs with
			// createIfNotFound false even if the caller asked to create.
			createIfNotFound = false;
			key = new ClassNode(key.getKey2());
		}
		return super.retrieveNode(key, createIfNotFound);
	}

	@Override
	protected void link(GraphNode from, GraphNode to, int type) {
		switch (type) {

			// any type other than 1, 2 or 4 becomes 8
			default:

				type = 8;

			// The empty cases leave 1, 2 and 4 unchanged. The default falls into them after
			// setting 8.
			case 1:
			case 2:
			case 4:
		}

		com.miretra.foundation.xb.ModelData.addArc(from, to, type);
	}

	@Override
	protected void cleanup() {
		// With deferMerge set, compiler-generated nodes and their arcs stay in the graph.
		if (!deferMerge)
			removeCompilerNodes();
	}

	private void removeCompilerNodes() {

		// redirect arcs that touch compiler-generated classes

		ArcIterator arcs = graph.arcs();
		while (arcs.hasNext()) {

			Arc arc = arcs.next();

			// Both ends come back unchanged unless they are compiler-generated, so only arcs
			// touching such a class are redirected.
			GraphNode n1 = isIgnorable(arc.from);
			GraphNode n2 = isIgnorable(arc.to);

			if (arc.from != n1 || arc.to != n2) {

				// add an arc of type 8 between the redirected ends
				com.miretra.foundation.xb.ModelData.addArc(n1, n2, 8);
			}
		}

		// merge the counts of compiler-generated classes into their declaring class
		// and remove them from the graph

		for (GraphNode node : new ArrayList<GraphNode>(graph.nodes())) {

			// The loop walks a copy of the node list because node.remove() below changes the
			// graph.
			final ClassNode cn = (ClassNode) node.data;

			if (cn.getKey2().isCompilerGenerated()) {
				GraphNode master = graph.findNode(cn.getKey2().getDeclaringClass());
				if (master != null) {
					ClassNode masterNode = (ClassNode) master.data;
					masterNode.paramTotal += cn.paramTotal;
					masterNode.usageCount += cn.usageCount;
					// One is added for the merged class on top of its own count. Merging a class
					// with usageCount 3 raises the declaring class by 4.
					masterNode.usageCount++;
				}

				// remove the compiler node
				node.remove();
			}
		}

	}

	// the node to use in place of the given one
	private GraphNode isIgnorable(GraphNode nd) {
		final ClassNode cn = (ClassNode) nd.data;
		if (cn.getKey2().isCompilerGenerated())
			return graph.findNode(cn.getKey2().getDeclaringClass());
		else
			return nd;
	}

}
