/*
 * Stores the given XS once more as xsValue, so xsValue, xs and value all hold the same number.
 */
package com.miretra.foundation.navigatable;

/**
 * An XS offender read back from a baseline, compared with the XS the item has now.
 */
public class OffenderRecord extends OffenderEntry {

	public final int xsValue;

	public OffenderRecord(Object key, String name, String type, String path, String signature, int xs) {
		super(key, name, type, path, signature, xs);
		this.xsValue = xs;
	}
}
