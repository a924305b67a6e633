package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Graph;

/**
 * A built model as the view builders take it: the graph of its elements and the source it came
 * from.
 */
public class XbModel implements SourceModel {

	public final Graph graph;
	public final Object source;

	public XbModel(Graph graph, Object source) {
		this.graph = graph;
		this.source = source;
	}
}
