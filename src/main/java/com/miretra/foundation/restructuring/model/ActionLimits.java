/*
 * Holds a single mutable static threshold, 1000 by default, shared by every caller in the process.
 */
package com.miretra.foundation.restructuring.model;

/**
 * Limits on the actions folded into a build.
 */
public final class ActionLimits {

	/** The number of local actions above which a build is considered heavily restructured. */
	public static int threshold = 1000;

	private ActionLimits() {
	}
}
