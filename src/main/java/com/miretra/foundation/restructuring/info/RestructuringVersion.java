/*
 * Takes its value from Interval.VERSION, so the two always agree.
 */
package com.miretra.foundation.restructuring.info;

import com.miretra.foundation.restructuring.Interval;

/**
 * The version of the restructuring format this program writes; a stored set with a higher
 * version comes from a newer program.
 */
public final class RestructuringVersion {

	public static final int VERSION = Interval.VERSION;

	private RestructuringVersion() {
	}
}
