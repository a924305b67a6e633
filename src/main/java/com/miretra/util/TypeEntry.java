/*
 * Immutable pair of a looked-up mask and the single-bit type that TypeTable chose for it.
 */
package com.miretra.util;

/**
 * The type a relation mask stands for.
 */
public class TypeEntry {

	public final int mask;
	public final int type;

	public TypeEntry(int mask, int type) {
		this.mask = mask;
		this.type = type;
	}
}
