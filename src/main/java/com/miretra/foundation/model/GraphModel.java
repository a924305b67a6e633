/*
 * Adds nothing to XbSettings and only passes the graph and its source to that constructor.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.xb.XbSettings;

/**
 * A model read from a snapshot for its graph alone.
 */
public class GraphModel extends XbSettings {

	public GraphModel(Graph graph, Object source) {
		super(graph, source);
	}
}
