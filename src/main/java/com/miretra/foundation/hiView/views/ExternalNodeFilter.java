/*
 * Filters only EntityNode instances that are external or unresolved. Other nodes, and the parent
 * argument, play no part in the decision.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeFilter;

/**
 * Filters entities that are external or unresolved.
 */
public class ExternalNodeFilter extends NodeFilter {

	@Override
	protected boolean isFiltered(Node commander, Node parent) {
		if (commander instanceof EntityNode && (((EntityNode) commander).isExternal() || ((EntityNode) commander).isUnresolved())) {
			return true;
		}
		return false;
	}

}
