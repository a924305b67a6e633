/*
 * Reduces a model graph to a smaller graph of class or package names. slice first adds a node for
 * every node that folds to a name. It then walks every edge, skipping any whose end folds to
 * nothing or whose two ends fold to the same name, and merges the rest into one edge per pair of
 * names.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.dependency.Dicer;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.xbase.ModuleNode;

/**
 * The dicers of the Java edition. A dicer folds the nodes of a model graph (classes and their
 * fields and methods) into one node per class, or per package, named by its dotted name; the
 * dependencies between two folded nodes become one edge carrying their summed weight and their
 * types. Dependencies inside a folded node, and module (jar, pom) nodes, are left out.
 */
public enum JavaDicer implements Dicer {

	CLASS("class"),
	PACKAGE("package");

	private final String symbolicName;

	JavaDicer(String symbolicName) {
		this.symbolicName = symbolicName;
	}

	@Override
	public String getSymbolicName() {
		return symbolicName;
	}

	/** The name of the class or package the node folds into; null for a node of no class. */
	private String foldedName(NodeKey node) {
		if (!(node.data instanceof ModuleNode))
			return null;
		ClassRef ref = ((ModuleNode) node.data).getClassRef();
		if (ref == null)
			return null;
		String name = ref.getName();
		if (this == CLASS)
			return name;
		// For example, a member of class a.b.C folds to a.b.C under CLASS and to a.b under
		// PACKAGE, and a class C with no dot goes to "(default package)".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "(default package)" : name.substring(0, dot);
	}

	@Override
	public Graph slice(CollabGraph graph) {
		Graph slice = new Graph();
		for (NodeKey n : graph.getNodes()) {
			String name = foldedName(n);
			if (name != null)
				slice.addNode(name);
		}
		for (Edge e : graph.getEdges()) {
			String from = foldedName(e.from);
			String to = foldedName(e.to);
			if (from == null || to == null || from.equals(to))
				continue;
			Edge folded = slice.addNode(from).addEdgeTo(slice.addNode(to));
			// Each edge adds at least 1, so two edges of weight 0 and 3 give a folded weight of 4.
			folded.setWeight(folded.getWeight() + Math.max(1, e.getWeight()));
			if (e.getType() >= 0)
				folded.addType(e.getType());
			folded.setTypeMask(folded.getTypeMask() | e.getTypeMask());
		}
		return slice;
	}
}
