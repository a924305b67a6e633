/*
 * A plain move of the given items to the locus that differs from RestructuringAction only in its
 * display name; its XML type is still "move".
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.List;

/**
 * Pastes several cut items under the locus, that is, moves them there.
 */
public class PasteListOperation extends RestructuringAction {

	public PasteListOperation(List items, ViewNode locus) {
		super(MOVE, items, locus);
		this.opName = "Paste " + items.size() + " item(s) into " + locus.getName(false);
	}
}
