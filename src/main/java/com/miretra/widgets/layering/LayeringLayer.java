package com.miretra.widgets.layering;

import com.miretra.foundation.layering.Layer;

/**
 * A layer as a layering view shows it.
 */
public interface LayeringLayer {

	/** The layer of the model shown. */
	Layer getLayer();
}
