/*
 * Turns a model node into an index path from its root and back. It then derives the key that a
 * recorded list stores for the node, falling back to the node's qualified name when the path
 * cannot be resolved to a matching node.
 */
package com.miretra.seaview;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.xb.XbReader;
import com.miretra.foundation.xb.XbWriter;
import com.miretra.util.index.IndexPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys of model nodes as lists of items (such as the XS offenders of a snapshot) record them: the
 * key a node has in its model, which the model finds the node by.
 */
public final class KeyUtils {

	private KeyUtils() {
	}

	/** A place in a model: the indexes, and the top node they start from. */
	private static final class Place extends IndexPath {

		/**
		 * The root the indexes start from; it is null when the path was built for a node without a
		 * model node.
		 */
		private final HiViewObject top;

		Place(HiViewObject top, int[] indexes) {
			super(indexes);
			this.top = top;
		}

		/** The node at this place, or null when the model has none there. */
		HiViewObject resolve() {
			HiViewObject n = top;
			// The walk follows one index per level. An index out of range at any level, or a null
			// top, ends with null.
			for (int level = 0; n != null && level < getDepth(); level++) {
				List<HiViewObject> children = n.getChildren();
				int i = getIndex(level);
				// For example, indexes [2, 0] select the third child of the top node, then that
				// child's first child.
				n = i >= 0 && i < children.size() ? children.get(i) : null;
			}
			return n;
		}
	}

	/**
	 * The place of the node in the model the reader reads: the index of each node among its
	 * parent's children, from the top down (no index for the top node).
	 */
	public static IndexPath indexOf(XbReader reader, ViewNode node) {
		List<Integer> path = new ArrayList<Integer>();
		HiViewObject n = node.getModelNode();
		// The walk climbs until it reaches a node with no parent, putting each node's position
		// among its siblings at the front. A node with parent P, whose parent is the root R, gives
		// [indexInR(P), indexInP(node)].
		while (n != null && n.getParent() != null) {
			path.add(0, Integer.valueOf(n.getParent().getChildren().indexOf(n)));
			n = n.getParent();
		}
		int[] indexes = new int[path.size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = path.get(i).intValue();
		}
		// Here n is the root, so the path always resolves from the top of the node's own model.
		return new Place(n, indexes);
	}

	/**
	 * The key a list records for the node of that qualified name at that place: the key of the
	 * node found there (see {@link #indexOf}), for an entity the key of its graph node, as the list
	 * reads it back; the qualified name itself when the place is not one of a model or holds a node
	 * of another name.
	 */
	public static Object createKey(ModelContext pack, XbWriter writer, String qualifiedName, IndexPath index) {
		// Only paths created by indexOf can be resolved; any other IndexPath falls back to the
		// name.
		HiViewObject node = index instanceof Place ? ((Place) index).resolve() : null;
		// A null name accepts whatever node is found. A given name must equal the node's qualified
		// name, which guards against a model that changed since the path was taken.
		if (node != null && (qualifiedName == null || qualifiedName.equals(node.getQualifiedName()))) {
			Object key = node.getKey();
			// When the key is a graph node, the key stored is the graph node's own key.
			return key instanceof GraphNode ? ((GraphNode) key).getKey() : key;
		}
		if (qualifiedName == null) {
			// With neither a matching node nor a name, there is nothing to key by.
			throw new IllegalArgumentException("No node at " + index + " and no name to key it by");
		}
		return qualifiedName;
	}
}
