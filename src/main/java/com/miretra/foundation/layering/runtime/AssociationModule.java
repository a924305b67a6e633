package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewScope;
import com.miretra.foundation.hiView.HiViewSet;

/**
 * Finds how the items of a model are associated with the cells of a layering diagram.
 */
public interface AssociationModule {

	/**
	 * The items of the graph that no cell of the layering holds (restricted to the scope; null for
	 * the whole graph).
	 */
	HiViewSet findUnassociated(CollabGraph graph, RuntimeLayering layering, HiViewScope scope);
}
