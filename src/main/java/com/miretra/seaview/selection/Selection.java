/*
 * Lets views hand over what they selected as a list; getFirstItem walks getItems in order and
 * skips every object that is not a model item.
 */
package com.miretra.seaview.selection;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.List;

/**
 * The items a view has selected (model items, diagrams, rows), in selection order.
 */
public interface Selection {

	/** The selected objects. */
	List<Object> getItems();

	int size();

	boolean isEmpty();

	Object[] toArray();

	/** The first selected model item, or null when no model item is selected. */
	default HiViewObject getFirstItem() {
		for (Object o : getItems()) {
			if (o instanceof HiViewObject) {
				return (HiViewObject) o;
			}
		}
		return null;
	}

}
