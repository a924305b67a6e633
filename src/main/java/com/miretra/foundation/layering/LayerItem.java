package com.miretra.foundation.layering;

/**
 * An item placed in a layer of a diagram (a cell): it may be asked for the layer holding it.
 */
public interface LayerItem {

	/** Whether the item lies in a layer. */
	boolean hasLayer();

	/** The layer holding the item. */
	Layer getLayer();
}
