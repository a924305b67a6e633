package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.HiNode;

/**
 * A model node made by the layering runtime (standing for a cell) rather than read from the code.
 */
public interface RuntimeNode {

	/** The model node this runtime node stands for. */
	HiNode getTarget();
}
