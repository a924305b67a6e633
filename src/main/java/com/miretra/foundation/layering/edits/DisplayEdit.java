package com.miretra.foundation.layering.edits;

import com.miretra.foundation.layering.LayeringEdit;

/**
 * An edit of how the cells of a diagram are drawn (colours, labels, what is shown on them), which
 * leaves its cells and layers as they are: views showing the diagram only repaint.
 */
public abstract class DisplayEdit extends LayeringEdit {

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public boolean isStructural() {
		return false;
	}
}
