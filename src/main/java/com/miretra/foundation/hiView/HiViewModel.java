/*
 * A dependency filter tied to a view: an edge passes only when it carries the mode flag and both
 * of its ends map to nodes of that view.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

/**
 * A model of a view as graph views take it; the dependencies it takes into account are those
 * between nodes of its view.
 */
public interface HiViewModel extends DependencyFilter {

	/** The view the model shows. */
	HiViewContext getContext();

	/**
	 * Whether both ends of the edge stand for nodes of the view and the edge is of the kind the mode
	 * names: the builder's flag (1 extends, 2 implements, ...), as the class hierarchy asks.
	 */
	@Override
	default boolean accepts(Edge edge, int mode) {
		HiViewContext view = getContext();
		// A model without a view rejects every edge.
		return view != null && edge.hasFlag(mode) && view.find(edge.from) != null && view.find(edge.to) != null;
	}
}
