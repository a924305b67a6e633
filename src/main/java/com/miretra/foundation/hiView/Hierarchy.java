package com.miretra.foundation.hiView;

/**
 * A view together with its definition.
 */
public class Hierarchy {

	/** The definition of the view. */
	public final ViewRoot root;

	/** The view itself. */
	public final HiViewContext context;

	public Hierarchy(ViewRoot root, HiViewContext context) {
		this.root = root;
		this.context = context;
	}
}
