/*
 * Marks an edit as one that creates nothing, changes no structure and asks for no refresh;
 * subclasses supply only what the edit does.
 */
package com.miretra.foundation.layering.edits;

import com.miretra.foundation.layering.LayeringEdit;

/**
 * An edit of how a diagram is looked at (what is in view, which items are picked), which leaves
 * its cells and layers as they are: views showing the diagram need not lay it out again.
 */
public abstract class ViewEdit extends LayeringEdit {

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public boolean isStructural() {
		return false;
	}

	@Override
	public boolean needsRefresh() {
		return false;
	}
}
