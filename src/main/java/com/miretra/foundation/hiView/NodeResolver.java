/*
 * Contract for builders that put view nodes under holder nodes: build covers the whole view, and
 * buildFolders covers one node's direct children. Implementors supply getScope, build and
 * buildFolders, while resolve and getMeasure default to buildFolders and getScope.
 */
package com.miretra.foundation.hiView;

/**
 * Builds structure (holders for packages, folders, meta-packages) into a view tree.
 */
public interface NodeResolver {

	/** The name strategy the builder applies. */
	NameStrategy getScope();

	/** Builds the structure of the whole view. */
	void build(HiViewContext context);

	/** Places the direct children of the node under their holders. */
	void buildFolders(HiViewObject node);

	/** Resolves the structure below the node: its children go under their holders. */
	default void resolve(HiViewObject node) {
		buildFolders(node);
	}

	/** Measures the names the builder splits (see {@link NameStrategy#depthOf(HiViewObject)}). */
	default NameStrategy getMeasure() {
		return getScope();
	}
}
