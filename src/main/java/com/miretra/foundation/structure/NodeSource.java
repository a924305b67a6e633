/*
 * A decomposition leaf's link back to the model: getItem yields a reference, and resolve on that
 * reference gives the actual HiViewObject, loading it when asked.
 */
package com.miretra.foundation.structure;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * Where a node of a decomposition comes from: a reference to the model item it shows.
 */
public interface NodeSource {

	Ref getItem();

	/**
	 * A reference to a model item.
	 */
	interface Ref {

		/**
		 * The item; with load set, an item not in memory is brought in first.
		 */
		HiViewObject resolve(boolean load);
	}
}
