package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.HiNode;

/**
 * A node of a view that proxies a node of the model.
 */
public interface ProxyNode {

	/**
	 * The proxied node, or null.
	 */
	HiNode getTarget();
}
