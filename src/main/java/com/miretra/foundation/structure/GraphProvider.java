/*
 * Contract for supplying a module's graph, its level and an optional tree, together with whether
 * the graph can be had now, a message for when it cannot, and a way to drop it.
 */
package com.miretra.foundation.structure;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Gives the graph of a module at a level of the structure.
 */
public interface GraphProvider {

	CollabGraph getGraph();

	HiViewObject getModule();

	/**
	 * The level of the structure the graph is taken at; -1 for none in particular.
	 */
	int getLevel();

	boolean isAvailable();

	String getUnavailableMessage();

	void clearGraph();

	/**
	 * The containment tree that goes with the graph, or null.
	 */
	Tree getTree();
}
