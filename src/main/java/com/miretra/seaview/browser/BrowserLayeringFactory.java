/*
 * Narrows the inherited layering factory so that a hidden item is refused before the base rule is
 * even asked, which leaves it without a cell.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.LayeringFactory;

/**
 * The layering factory of the browser's codemap: the items the user hid get no cells.
 */
public class BrowserLayeringFactory extends LayeringFactory {

	public BrowserLayeringFactory(Context context) {
		super(context);
	}

	@Override
	protected boolean accepts(HiViewObject child) {
		return !child.isHidden() && super.accepts(child);
	}
}
