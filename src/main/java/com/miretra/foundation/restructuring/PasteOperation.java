/*
 * A single-item move to the locus, written with type "move" and so read back as a plain
 * RestructuringAction.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.Collections;

/**
 * Pastes a cut item under the locus, that is, moves it there.
 */
public class PasteOperation extends RestructuringAction {

	public PasteOperation(ViewNode node, ViewNode locus) {
		super(MOVE, Collections.singletonList(node), locus);
		this.opName = "Paste " + node.getName(false) + " into " + locus.getName(false);
	}
}
