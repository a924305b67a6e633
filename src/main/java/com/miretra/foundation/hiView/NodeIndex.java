/*
 * Classifies graph nodes by their edges of one configured type: a node with such an edge in
 * direction 0 and a '(' in its name counts as a method, and one with such an edge in direction 1
 * counts as a class. It also reads resolution state from XNode data and formats edge labels.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;

/**
 * Reads the kinds of graph nodes (classes, methods) from their containment edges.
 */
public class NodeIndex {

	/** The edge type of a containment edge from a member to its class. */
	private final int memberOfType;

	public NodeIndex(int memberOfType) {
		this.memberOfType = memberOfType;
	}

	/** A method is a graph node with an outgoing containment edge whose name carries a parameter list. */
	public boolean isMethod(NodeKey key) {
		// The name test runs first, so a name without '(' such as "Foo" fails before any edge is
		// looked up.
		return key.getName().indexOf('(') >= 0 && key.getEdge(0, memberOfType) != null;
	}

	/** A class is a graph node that members are contained in. */
	public boolean isClass(NodeKey key) {
		return key.getEdge(1, memberOfType) != null;
	}

	/** Whether the graph node stands for an element the build met but neither parsed nor only referenced. */
	public boolean isUnresolved(NodeKey key) {
		return key.data instanceof com.miretra.foundation.xb.XNode
				&& !((com.miretra.foundation.xb.XNode) key.data).isReference()
				&& !((com.miretra.foundation.xb.XNode) key.data).isLinked();
	}

	/** The label of an edge: its ends by name. */
	public String labelOf(Edge edge) {
		return edge.from.getName() + " -> " + edge.to.getName();
	}
}
