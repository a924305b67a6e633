/*
 * Passes the XS on as the measured value too, so value and xs are always equal.
 */
package com.miretra.foundation.navigatable;

/**
 * An XS offender of a snapshot: the item and its XS value.
 */
public class OffenderEntry extends NavigatableItem {

	public final int xs;

	public OffenderEntry(Object key, String name, String type, String path, String signature, int xs) {
		super(key, name, type, path, signature, xs);
		this.xs = xs;
	}
}
