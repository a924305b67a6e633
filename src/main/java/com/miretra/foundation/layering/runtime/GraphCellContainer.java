/*
 * Shows the layers of the first layering as the levels of a levelized graph, and every level
 * carries the cached score of that whole layering.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayoutSettings;

/**
 * A layout drawn as a levelized graph (a graph panel): one layering whose layers are the levels
 * of the graph, each cell standing for a node. Its levels are the layers of that layering.
 */
public abstract class GraphCellContainer extends CellContainer {

	protected GraphCellContainer(LayoutSettings settings) {
		super(settings);
	}

	@Override
	public int getLevelCount() {
		// With no layering there are no levels; only the layering at index 0 is ever read.
		return getLayeringCount() > 0 ? getLayering(0).getLayerCount() : 0;
	}

	/**
	 * The cells of the given layer of the graph, scored as the whole layering.
	 */
	@Override
	public CellLevel getLevel(int i) {
		RuntimeLayering graph = getLayering(0);
		return new CellLevel(graph.layerAt(i), i, graph.getCachedScore());
	}
}
