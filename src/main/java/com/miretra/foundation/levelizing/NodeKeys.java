/*
 * Static helper that builds a string key from a node's kind and qualified name joined by a colon,
 * so nodes with equal kind and name give equal keys.
 */
package com.miretra.foundation.levelizing;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Keys that name a model node the same way from one build of a levelized map to the next, so
 * that cells made for a node can be matched with the cells made for it before.
 */
public final class NodeKeys {

	private NodeKeys() {
	}

	/**
	 * The key of a node: its kind and its qualified name.
	 */
	public static String keyOf(HiViewObject node) {
		return node.getKind() + ":" + node.getQualifiedName(true);
	}
}
