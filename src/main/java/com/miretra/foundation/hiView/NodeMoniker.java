/*
 * Records a view node's type name, name and container as strings, deriving the container exactly
 * as View.sameName does, so View.findMatching can find the same node again.
 */
package com.miretra.foundation.hiView;

/**
 * Names a view node by its container (the qualified name of its parent), its name and its type,
 * so the same node can be found in another view.
 */
public class NodeMoniker {

	public final String container;
	public final String name;
	public final String type;

	public NodeMoniker(Node node) {
		HiViewObject n = (HiViewObject) node;
		this.type = n.getTypeName();
		this.name = n.getName();
		HiViewObject p = n.getParent();
		this.container = p == null || p.isRoot() ? "" : p.getQualifiedName(true);
	}

	@Override
	public String toString() {
		return type + " " + (container.isEmpty() ? name : container + "/" + name);
	}
}
