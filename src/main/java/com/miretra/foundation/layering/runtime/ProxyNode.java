package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A node of a view that proxies a node of the model.
 */
public interface ProxyNode {

	/**
	 * The proxied node, or null. A model node, read as a hierarchy node or as a view node.
	 */
	HiViewObject getTarget();
}
