/*
 * Each callback names the source that changed, so one listener can follow several sources; none
 * has a default, so an implementation provides all four.
 */
package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.tagging.TagSource;

/**
 * Told when the tagged items of a tag source change.
 */
public interface TagSourceListener {

	void itemsAdded(TagSource source);

	void itemsRemoved(TagSource source);

	/** An attribute (a flag) of a tagged item changed. */
	void itemChanged(TagSource source, HiViewObject item, int attribute);

	void sourceCleared(TagSource source);

}
