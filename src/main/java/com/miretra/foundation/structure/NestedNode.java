/*
 * Each constructor sets exactly one of source and nested and leaves the other null. A non-null
 * getNested therefore marks a group, and otherwise the node is a leaf.
 */
package com.miretra.foundation.structure;

/**
 * A node of a decomposition: either a leaf that shows a model item (it has a source) or a group
 * that holds a nested graph of its own.
 */
public class NestedNode {

	private final NodeSource source;
	private final NestedGraph nested;

	public NestedNode(NodeSource source) {
		this.source = source;
		this.nested = null;
	}

	public NestedNode(NestedGraph nested) {
		this.source = null;
		this.nested = nested;
	}

	/**
	 * The item a leaf shows, or null for a group.
	 */
	public final NodeSource getSource() {
		return this.source;
	}

	/**
	 * The graph a group holds, or null for a leaf.
	 */
	public final NestedGraph getNested() {
		return this.nested;
	}

	@Override
	public String toString() {
		// A group shows its graph's name; a leaf shows its source, or the text null when it has
		// none.
		return this.nested != null ? this.nested.toString() : String.valueOf(this.source);
	}
}
