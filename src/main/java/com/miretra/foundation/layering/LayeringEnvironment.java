/*
 * Lets pattern-matching code ask about the mapped model without depending on it: which character
 * separates names, and which pattern covers a node.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.dependency.ViewNode;

/**
 * What a layering session knows of the model it maps: its name separator and the pattern that
 * picks out a node.
 */
public interface LayeringEnvironment {

	char getSeparator();

	/**
	 * The cell pattern that maps the given node (and what lies under it).
	 */
	String getPattern(ViewNode node);
}
