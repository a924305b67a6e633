package com.miretra.foundation.layering.runtime;

/**
 * Settings of a runtime container that the layerings in it read.
 */
public interface RuntimeSettings {

	/**
	 * Ids of the cells in focus, or null.
	 */
	Long[] getFocusIds();
}
