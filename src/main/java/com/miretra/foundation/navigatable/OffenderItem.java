/*
 * Adds the item's size and a metric map to an offender record. The map keeps insertion order and
 * starts empty, to be filled after construction.
 */
package com.miretra.foundation.navigatable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An XS offender as an offenders file holds it: the item, its XS and size, and its metrics by
 * name.
 */
public class OffenderItem extends OffenderRecord {

	public final int size;
	public final Map<String, OffenderMetric> metrics = new LinkedHashMap<String, OffenderMetric>();

	public OffenderItem(Object key, String name, String type, String path, String signature, int xs, int size) {
		super(key, name, type, path, signature, xs);
		this.size = size;
	}
}
