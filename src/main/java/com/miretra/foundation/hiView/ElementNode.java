/*
 * Exposes the model graph element behind a node.
 */
package com.miretra.foundation.hiView;

/**
 * A node that stands for an element of the model graph; every model node ({@link HiViewObject}) is one.
 */
public interface ElementNode {

	Object getGraphElement();
}
