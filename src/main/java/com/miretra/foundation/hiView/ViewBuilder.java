/*
 * Builds folder structure into a view; as a decorator, applying it simply runs build on the whole
 * view, so build must handle the full tree.
 */
package com.miretra.foundation.hiView;

/**
 * Builds structure (folders) into a view.
 */
public interface ViewBuilder extends ViewDecorator {

	/** The naming strategy the builder applies. */
	PathNamer getHelper();

	/** Builds the structure of the whole view. */
	void build(View view);

	/** Places the children of the node in their folders. */
	void buildChildren(Node node);

	/** Decorating a view is building its structure. */
	@Override
	default void apply(HiView view) {
		build(view);
	}
}
