/*
 * A LayeringSystem created empty for a given pattern separator, passing false as its second
 * setting.
 */
package com.miretra.foundation.layering;

/**
 * An empty layering system for patterns that use the given separator, to be filled with
 * diagrams.
 */
public class LayerPattern extends LayeringSystem {

	public LayerPattern(char separator) {
		super(separator, false);
	}
}
