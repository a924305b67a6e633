/*
 * Lists the elements of a graph's nodes that the layering cannot place, limited to a scope when
 * one is given. A null result from lookupNode is the only test of whether an element is
 * associated.
 */
package com.miretra.foundation.layering.runtime.association;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewScope;
import com.miretra.foundation.hiView.HiViewSet;
import com.miretra.foundation.layering.runtime.AssociationModule;
import com.miretra.foundation.layering.runtime.RuntimeLayering;

/**
 * Associates items with cells as the layering itself looks them up: an item is unassociated when
 * {@link RuntimeLayering#lookupNode(Object)} finds no cell for it.
 */
public class DefaultAssociationModule implements AssociationModule {

	@Override
	public HiViewSet findUnassociated(CollabGraph graph, RuntimeLayering layering, HiViewScope scope) {
		HiViewSet result = new HiViewSet();
		for (NodeKey node : graph.getNodes()) {
			// Nodes without an element are skipped, and a null scope lets every node through.
			if (node.element == null || (scope != null && !scope.contains(node.element)))
				continue;
			if (layering.lookupNode(node.element) == null)
				result.add(node.element);
		}
		return result;
	}
}
