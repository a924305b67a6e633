/*
 * Captures a node, the layer set's root and the flags for one expose call, and hands them all to
 * ExposeOperation.expose on execute. The exposed collection is passed on as given.
 */
package com.miretra.foundation.operations.view;

import com.miretra.foundation.editor.operations.ExposeOperation;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.layering.LayerSet;

import java.util.Collection;

/**
 * Exposes a node of a view (see {@link ExposeOperation}); a node exposed for itself is recorded
 * among the exposed nodes.
 */
public class ExposeNode {

	private final Node node;
	private final HiViewObject root;
	private final boolean expandPartitions;
	private final boolean expandTarget;
	private final Collection<Node> exposed;
	private final boolean dependent;

	public ExposeNode(Node node, LayerSet layers, boolean expandPartitions, boolean expandTarget,
			Collection<Node> exposed, boolean dependent) {
		this.node = node;
		this.root = layers.getRoot();
		this.expandPartitions = expandPartitions;
		this.expandTarget = expandTarget;
		this.exposed = exposed;
		this.dependent = dependent;
	}

	public void execute() {
		// The node must also be a HiViewObject, or this cast throws ClassCastException. The root
		// is the one taken at construction.
		ExposeOperation.expose((HiViewObject) this.node, this.root, this.expandPartitions, this.expandTarget, this.exposed,
				this.dependent);
	}
}
