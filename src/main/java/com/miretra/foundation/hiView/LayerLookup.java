package com.miretra.foundation.hiView;

import com.miretra.foundation.structure.CellNode;

/**
 * Tells the layer type of the nodes of a layering view.
 */
public interface LayerLookup {

	/** The layer type of the cell node. */
	int getLayerType(CellNode node);
}
