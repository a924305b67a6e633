package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Graph;

/**
 * A built model as the view builders take it: its graph and the source it came from.
 */
public class XbModel extends XbSettings {

	public XbModel(Graph graph, Object source) {
		super(graph, source);
	}
}
