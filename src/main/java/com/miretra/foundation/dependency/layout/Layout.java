package com.miretra.foundation.dependency.layout;

/**
 * A layout made from a {@link LayoutSpec}.
 */
public interface Layout {

	/** The specification the layout was made from. */
	LayoutSpec getSpec();
}
