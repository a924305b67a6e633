package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A table row standing for one dependency, whose ends the endpoint columns show.
 */
public interface EdgeEntry {

	/** The item at the given end: 0 the source, 1 the target. */
	HiViewObject getEndpoint(byte end);
}
