/*
 * Turns table cells into comparable sort keys: model nodes go to an overridable per-node key, and
 * anything else sorts by its text.
 */
package com.miretra.foundation.hiView;

/**
 * Gives the sort keys of table rows that show model nodes.
 */
public abstract class HiViewKeyProvider {

	/** The sort key of a row: model nodes by {@link #getObjectKey(HiViewObject)}, anything else by its text. */
	public Comparable getKey(Object obj) {
		if (obj instanceof HiViewObject) {
			return getObjectKey((HiViewObject) obj);
		}
		// Null sorts as the empty string, which comes before any nonempty text key.
		return obj == null ? "" : obj.toString();
	}

	/** The sort key of a model node: its plain name. */
	public Comparable getObjectKey(HiViewObject hvo) {
		return hvo.getName(false);
	}
}
