package com.miretra.foundation.hiView;

/**
 * A node key that names the icon of its node.
 */
public interface TypedKey {

	/** The name of the icon for the node, or null for the default. */
	String getIconName();
}
