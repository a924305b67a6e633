package com.miretra.seaview.source;

import com.miretra.seaview.tagging.TagSpec;

/**
 * A view that can say whose source to show: its tagged (focused) items, the first of which the
 * "Show source" entry of its popup opens in the source viewer. Every tag source is one.
 */
public interface SourceLocator {

	/** The items in question now; null when there are none. */
	TagSpec getSpec();
}
