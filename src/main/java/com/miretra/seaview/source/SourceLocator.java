package com.miretra.seaview.source;

import com.miretra.seaview.tagging.TagSource;

/**
 * A view that can say whose source to show: its tagged (focused) items, the first of which the
 * "Show source" entry of its popup opens in the source viewer.
 */
public interface SourceLocator extends TagSource {
}
