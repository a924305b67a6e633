/*
 * Holds the items a coupling covers as a read-only view of the given list; changes the caller
 * makes to that list still show through.
 */
package com.miretra.foundation.hiView.coupling;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.Collections;
import java.util.List;

/**
 * The items whose dependencies a measured coupling stands for.
 */
public class Coupling {

	private final List<HiViewObject> items;

	public Coupling(List<HiViewObject> items) {
		this.items = Collections.unmodifiableList(items);
	}

	public List<HiViewObject> getItems() {
		return items;
	}
}
