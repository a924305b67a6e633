/*
 * Makes a node visible in a hierarchy by opening every ancestor, optionally opening the node and
 * its direct group children, and optionally recording it in a collection the caller owns. The
 * instance form stores its arguments and calls the static expose with no scope; the static methods
 * can also be used directly. collapseAll is the reverse step, used by the editor and by
 * ExposeAllOperation.
 */
package com.miretra.foundation.editor.operations;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;

import java.util.Collection;

/**
 * Exposes a node of a hierarchy: every node above it is expanded so that it shows. Optionally
 * the node itself is expanded, and the partitions (groups) directly inside it too. A node exposed
 * for itself, not as a dependent of another, is recorded among the exposed nodes.
 */
public class ExposeOperation {

	private final HiNode node;
	private final Hierarchy hierarchy;
	private final boolean expandPartitions;
	private final boolean expandTarget;
	/**
	 * Owned by the caller (the options set of the editor, for instance); it is changed in place
	 * and may be null.
	 */
	private final Collection<HiNode> exposed;
	private final boolean dependent;

	public ExposeOperation(HiNode node, Hierarchy hierarchy, boolean expandPartitions, boolean expandTarget,
			Collection<HiNode> exposed, boolean dependent) {
		this.node = node;
		this.hierarchy = hierarchy;
		this.expandPartitions = expandPartitions;
		this.expandTarget = expandTarget;
		this.exposed = exposed;
		this.dependent = dependent;
	}

	public final Hierarchy getHierarchy() {
		return this.hierarchy;
	}

	public void run() {
		// The HiNode is cast to HiViewObject, so a node that is not one throws ClassCastException;
		// the null scope means no scope check is made.
		expose((HiViewObject) this.node, null, this.expandPartitions, this.expandTarget, this.exposed, this.dependent);
	}

	/**
	 * Exposes the node unless it lies outside scope (a null scope takes every node); a node exposed
	 * for itself, not as a dependent, is recorded once among the exposed nodes.
	 */
	public static void expose(HiViewObject node, HiViewObject scope, boolean expandPartitions, boolean expandTarget,
			Collection<? super HiViewObject> exposed, boolean dependent) {
		// A node outside the scope is neither expanded nor recorded.
		if (scope != null && !node.isWithin(scope)) {
			return;
		}
		expose(node, expandPartitions, expandTarget);
		// Dependents are opened but not recorded, and the contains check keeps each node recorded
		// only once, even when the collection is a List.
		if (!dependent && exposed != null && !exposed.contains(node)) {
			exposed.add(node);
		}
	}

	/**
	 * Expands the nodes above the node; with expandTarget the node itself, with expandPartitions
	 * the groups directly inside it.
	 */
	public static void expose(HiViewObject node, boolean expandPartitions, boolean expandTarget) {
		// Parents are opened from the nearest up to the root; the node itself keeps its state
		// unless expandTarget is set.
		for (HiViewObject p = node.getParent(); p != null; p = p.getParent()) {
			p.setExpanded(true);
		}
		// A node that cannot contain children is never expanded, even with expandTarget.
		if (expandTarget && node.canContain()) {
			node.setExpanded(true);
		}
		// Direct group children are opened even when the node itself was not, and only one level
		// down.
		if (expandPartitions) {
			for (HiViewObject child : node.getChildren()) {
				if (child.isGroup()) {
					child.setExpanded(true);
				}
			}
		}
	}

	/**
	 * Collapses the node and every node below it.
	 */
	public static void collapseAll(HiViewObject node) {
		// The recursion goes as deep as the tree, so a very deep tree uses as much stack.
		node.setExpanded(false);
		for (HiViewObject child : node.getChildren()) {
			collapseAll(child);
		}
	}
}
