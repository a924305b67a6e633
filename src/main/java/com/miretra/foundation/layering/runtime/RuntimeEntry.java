package com.miretra.foundation.layering.runtime;

/**
 * An entry a seeker finds in a runtime layering (such as a cell or an item placed in a diagram),
 * knowing the diagram it belongs to, so that a view listing it can open that diagram.
 */
public interface RuntimeEntry {

	/** The runtime layering (diagram) the entry belongs to. */
	RuntimeLayering getLayering();
}
