package com.miretra.seaview.tagging;

import com.miretra.seaview.browser.interaces.TagSourceListener;

/**
 * Where the items the user has tagged are kept: the spec of what is tagged, and the listeners
 * told when tagged items are added, removed or changed.
 */
public interface TagSource extends com.miretra.seaview.source.SourceLocator {

	/** What is tagged now. */
	@Override
	TagSpec getSpec();

	void addListener(TagSourceListener listener);

}
