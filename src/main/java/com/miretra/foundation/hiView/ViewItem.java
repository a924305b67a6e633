package com.miretra.foundation.hiView;

/**
 * An item shown in a view that can carry tags.
 */
public interface ViewItem {

	/** 0 untagged, 1 tagged, 2 partly tagged. */
	int getTagState();
}
