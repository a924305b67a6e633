package com.miretra.foundation.hiView;

/**
 * Makes hierarchy nodes for paths of names.
 */
public interface NodeFactory {

	/** Makes (or finds) the node at the path of names. */
	HiNode createNode(String[] path, Object data, Object parent, char separator, boolean create);
}
