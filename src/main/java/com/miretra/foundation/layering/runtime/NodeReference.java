package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.Node;

/**
 * A node that stands for another node of the model.
 */
public interface NodeReference {

	/**
	 * The node referred to, or null when it is not known.
	 */
	Node getReferencedNode();
}
