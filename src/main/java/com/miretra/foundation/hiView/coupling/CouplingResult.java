/*
 * Immutable result: both fields are set once; because count may be -1, readers must check it
 * before using it as a number.
 */
package com.miretra.foundation.hiView.coupling;

/**
 * The coupling measured at one item: the items it stands for and the number of distinct
 * code-level dependencies they have, or -1 when the count was deferred to the reader.
 */
public class CouplingResult {

	public final Coupling source;

	public final int count;

	public CouplingResult(Coupling source, int count) {
		this.source = source;
		this.count = count;
	}
}
