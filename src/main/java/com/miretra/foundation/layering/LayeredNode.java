/*
 * Links a laid-out node back to its cell binding.
 */
package com.miretra.foundation.layering;

/**
 * A node laid out in a layering: the item of the model it stands for is its layer item.
 */
public interface LayeredNode {

	CellBinding getLayerItem();
}
