/*
 * Binds a model node to the path and label a cell shows for it. Equality and hashing go by the
 * path, so a binding also equals its own path string, which lets cells be found by name. Most
 * accessors pass straight through to the bound node.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Ties a cell to the model node it stands for, with the path and label of that node.
 */
public class CellBinding {

	private final HiViewObject node;
	private final String path;
	/**
	 * Label shown for the cell. It may be null, in which case getLabel falls back to the path.
	 */
	private final Object label;

	public CellBinding(HiViewObject node, String path, Object label) {
		this.node = node;
		this.path = path;
		this.label = label;
	}

	public HiViewObject getNode() {
		return node;
	}

	/**
	 * The graph key of the bound node, or null when the node is not a graph entity.
	 */
	public NodeKey getKey() {
		return node instanceof EntityNode ? ((EntityNode) node).getNodeKey() : null;
	}

	public HiViewObject getHiNode() {
		return node;
	}

	/** The bound node, as the source of a change made through the cell (a rename). */
	public HiViewObject getSourceNode() {
		return node;
	}

	/** The parent of the bound node. */
	public HiViewObject getParentNode() {
		// Needs a non-null node, since the call goes straight to it.
		return node.getParentNode();
	}

	/** The name of the bound node, qualified or not. */
	public String getName(boolean qualified) {
		return node.getName(qualified);
	}

	public String getPath() {
		return path;
	}

	public Object getLabel() {
		// With a null label and path "a.b", the label shown is "a.b".
		return label != null ? label : path;
	}

	/**
	 * A binding equals another binding to the same node and path, and also the plain string of
	 * its path, so that cells can be found by name.
	 */
	@java.lang.Override
	public boolean equals(Object o) {
		// When asked with a string, only the path is compared and the node is ignored.
		if (o instanceof String) return o.equals(path);
		if (!(o instanceof CellBinding)) return false;
		CellBinding b = (CellBinding) o;
		// Nodes are compared by identity and paths by value; two null paths count as equal.
		return node == b.node && (path == null ? b.path == null : path.equals(b.path));
	}

	@java.lang.Override
	public int hashCode() {
		// Uses the path's own string hash, so it agrees with equality to that string; a null path
		// hashes to 0.
		return path != null ? path.hashCode() : 0;
	}

	@java.lang.Override
	public String toString() {
		return String.valueOf(getLabel());
	}
}
