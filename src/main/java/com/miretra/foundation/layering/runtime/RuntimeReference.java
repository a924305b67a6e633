package com.miretra.foundation.layering.runtime;

/**
 * A reference a seeker finds in a runtime layering (such as a dependency between its cells),
 * knowing the diagram it belongs to, so that a view listing it can open that diagram.
 */
public interface RuntimeReference {

	/** The runtime layering (diagram) the reference belongs to. */
	RuntimeLayering getLayering();
}
