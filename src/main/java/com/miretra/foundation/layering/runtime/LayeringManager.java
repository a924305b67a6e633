/*
 * Indexed access to runtime layerings, read as a count plus a lookup by index.
 */
package com.miretra.foundation.layering.runtime;

/**
 * Gives the runtime layerings a view is checked against, one per diagram.
 */
public interface LayeringManager {

	int getLayerCount();

	RuntimeLayering getLayer(int i);
}
