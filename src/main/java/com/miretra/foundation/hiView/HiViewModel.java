package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * A model of a view as graph views take it; the dependencies it takes into account are those
 * between nodes of its view.
 */
public interface HiViewModel extends DependencyFilter {

	/** The view the model shows. */
	HiViewContext getContext();

	/** Whether both ends of the edge stand for nodes of the view; the mode does not matter. */
	@Override
	default boolean accepts(Edge edge, int mode) {
		HiViewContext view = getContext();
		return view != null && view.find(edge.from) != null && view.find(edge.to) != null;
	}
}
