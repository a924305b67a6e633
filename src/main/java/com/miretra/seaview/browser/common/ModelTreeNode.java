/*
 * A tree node whose children are built lazily by createChildren from the model children the shared
 * filter accepts. With compact set, every node except the root first walks down chains of single
 * containers and stands for the last one, and findPath and toString account for the levels
 * skipped. The filter and the compact flag are passed unchanged to every child.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiview.NodeFilter;
import com.miretra.widgets.tree.ExpandableTreeNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * A tree node showing a model node; its children are the model node's children that the filter
 * accepts (all of them without a filter). A compact node passes over a chain of containers that
 * each hold just one container, and shows the last of them.
 */
public class ModelTreeNode extends ExpandableTreeNode implements HierarchyNode {

	private final ModelNode modelNode;

	private final NodeFilter filter;

	private final boolean compact;

	public ModelTreeNode(ModelTreeNode parent, ModelNode modelNode, NodeFilter filter, boolean compact) {
		super(parent);
		this.filter = filter;
		this.compact = compact;
		// The root is shown as it is; below it a compact tree skips single-container chains.
		this.modelNode = compact && parent != null ? compacted(modelNode) : modelNode;
	}

	public ModelNode getModelNode() {
		return modelNode;
	}

	private ModelNode compacted(ModelNode node) {
		// Stops at a leaf, at a container with zero or several accepted children, or when the
		// single child is not a container. Example: a holds only container b, b holds only
		// container c, and c holds two items, so the node shows c.
		while (node.isContainer()) {
			List<ModelNode> kids = acceptedChildren(node);
			if (kids.size() != 1 || !kids.get(0).isContainer()) {
				break;
			}
			node = kids.get(0);
		}
		return node;
	}

	private List<ModelNode> acceptedChildren(ModelNode node) {
		List<ModelNode> kids = new ArrayList<ModelNode>();
		for (Object child : node.getChildren()) {
			// Children that are not ModelNodes are skipped, and a null filter accepts all the
			// rest.
			if (child instanceof ModelNode && (filter == null || filter.accept((ModelNode) child))) {
				kids.add((ModelNode) child);
			}
		}
		return kids;
	}

	@Override
	protected List<ModelTreeNode> createChildren() {
		List<ModelTreeNode> nodes = new ArrayList<ModelTreeNode>();
		for (ModelNode child : acceptedChildren(modelNode)) {
			// Each child compacts itself in its constructor, because its parent is not null.
			nodes.add(new ModelTreeNode(this, child, filter, compact));
		}
		return nodes;
	}

	/**
	 * The tree path to the model node at the end of the given path of model nodes (starting at
	 * this node's model node), or null when the path is null or leads out of the tree. Model nodes
	 * a compact tree passes over are skipped.
	 */
	public TreePath findPath(List<? extends ModelNode> path) {
		// The path must start with this node's own model node, compared by identity.
		if (path == null || path.isEmpty() || path.get(0) != modelNode) {
			return null;
		}
		ModelTreeNode current = this;
		TreePath treePath = getTreePath();
		int i = 1;
		while (i < path.size()) {
			// the child on the path: its model node is the next one, or (compacted) a later one
			ModelTreeNode next = null;
			int at = -1;
			// The first child that matches is taken, and the scan stops there.
			for (int k = 0; k < current.getChildCount() && next == null; k++) {
				ModelTreeNode child = (ModelTreeNode) current.getChildAt(k);
				// A child matches when its model node lies at or after the current position, which
				// lets a compacted child skip the containers it passes over. Example: for the path
				// [root, a, b, c] and a child that shows b with a compacted into it, j is 2, so
				// the search goes on from index 3.
				int j = path.indexOf(child.modelNode);
				if (j >= i) {
					next = child;
					at = j;
				}
			}
			if (next == null) {
				// A model node that is not among the filtered children created here ends the
				// search with null.
				return null;
			}
			current = next;
			treePath = treePath.pathByAddingChild(current);
			i = at + 1;
		}
		return treePath;
	}

	@Override
	public String toString() {
		// a compacted node shows its qualified name, so the containers passed over still show
		return modelNode.getName(getParent() != null
				&& ((ModelTreeNode) getParent()).modelNode != modelNode.getParentNode());
	}
}
