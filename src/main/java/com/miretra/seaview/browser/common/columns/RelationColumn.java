/*
 * Node text column for relation rows held as HiViewObject arrays: it takes the element at the
 * configured end before the base computeValue runs, and passes other rows through unchanged.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.common.NodeTextRenderer;

/**
 * Column of a relation table showing one end (0: from, 1: to) of each row, a pair of items as a
 * relation lists them.
 */
public class RelationColumn extends NodeTextColumn {

	private final byte end;

	public RelationColumn(NodeTextRenderer renderer, byte end) {
		super(end == 0 ? "From" : "To", renderer);
		this.end = end;
	}

	@Override
	public Object computeValue(Object row) {
		// The end indexes the array directly, so for two-element rows it has to be 0 or 1.
		return super.computeValue(row instanceof HiViewObject[] ? ((HiViewObject[]) row)[end] : row);
	}

	/** The renderer of the items of this end. */
	public NodeTextRenderer getRenderer() {
		return renderer();
	}
}
