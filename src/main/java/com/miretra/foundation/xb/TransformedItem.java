/*
 * An item whose name may have been changed by transformations; it gives the source name, the
 * transformed name and, where two items clashed, how the clash was settled.
 */
package com.miretra.foundation.xb;

/**
 * An item whose name a transformation may have changed.
 */
public interface TransformedItem {

	boolean isTransformed();

	/**
	 * The name as the source has it.
	 */
	String getRealName();

	/**
	 * The name after the transformations.
	 */
	String getTransformedName();

	/**
	 * How a clash with another item of the same name was settled, or null.
	 */
	String getClashResolution();
}
