package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Graph;
import com.miretra.util.properties.PropertyMap;

/**
 * Reads the elements of a model graph back from XML; a format says how attributes turn into
 * elements.
 */
public abstract class ElementReader {

	/**
	 * Reads the attributes of the whole graph (such as the flavor it was written with).
	 */
	protected abstract void readFlavor(PropertyMap map);

	/**
	 * Makes the element described by one node's attributes.
	 */
	public abstract Element readNode(PropertyMap s);

	/**
	 * Matches an element read again against the one already in the model.
	 */
	protected abstract Element resolveNode(PropertyMap s, Element target);

	/**
	 * Links the parents of the elements once every node exists.
	 */
	protected abstract void resolveParents(Graph graph, ModelSource source);
}
