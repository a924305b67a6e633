package com.miretra.foundation.hiView;

/**
 * Describes a model node by kind, name and scope (the qualified name of its parent), so the same
 * node can be found in another view of the same model.
 */
public class NodeDescriptor {

	public final String kind;
	public final String name;
	public final String scope;

	public NodeDescriptor(HiViewObject node) {
		this.kind = node.kind();
		this.name = node.getName();
		HiViewObject p = node.getParent();
		// Top-level nodes, whose parent is null or the root, get an empty scope.
		this.scope = p == null || p.isRoot() ? "" : p.getQualifiedName(true);
	}

	@Override
	public String toString() {
		// For example, kind "class", scope "a.b" and name "C" print "class a.b/C"; with an empty
		// scope this prints "class C".
		return kind + " " + (scope.isEmpty() ? name : scope + "/" + name);
	}
}
