package com.miretra.foundation.layering.runtime;

/**
 * Settings of a runtime container that the layerings in it read.
 */
public abstract class RuntimeSettings {

	/** Whether the views built over these settings show packages rather than classes. */
	public boolean packageMode;

	/**
	 * Ids of the cells in focus, or null.
	 */
	public abstract Long[] getFocusIds();
}
