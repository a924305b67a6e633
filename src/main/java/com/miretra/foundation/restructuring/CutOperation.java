/*
 * A delete-kind RestructuringAction over one node that also keeps the live node for a later paste;
 * its display name replaces the one describe() gave.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.Collections;

/**
 * Takes an item out of its place, to be pasted elsewhere: the history undoes the cut and moves the
 * item to the paste locus instead.
 */
public class CutOperation extends RestructuringAction {

	/** The item that was cut. */
	public final ViewNode cutItem;

	public CutOperation(ViewNode node) {
		super(DELETE, Collections.singletonList(node), null);
		this.cutItem = node;
		this.opName = "Cut " + node.getName(false);
	}

	public ViewNode getCutNode() {
		return cutItem;
	}
}
