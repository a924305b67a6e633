/*
 * Runtime layering that creates a CellContainer of its own with the given layout settings instead
 * of sharing one.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.LayoutSettings;

/**
 * A runtime layering standing alone, in a container of its own whose cells are laid out under the
 * given settings (the language pack); its diagram is read in with {@link #load}.
 */
public class BasicRuntimeLayering extends RuntimeLayering {

	public BasicRuntimeLayering(LayoutSettings settings) {
		super(new CellContainer(settings));
	}
}
