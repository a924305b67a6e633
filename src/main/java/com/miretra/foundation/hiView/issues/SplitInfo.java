/*
 * Immutable record of a node together with the number of unconnected groups its members form.
 */
package com.miretra.foundation.hiView.issues;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * A node whose members fall into unconnected groups.
 */
public class SplitInfo {

	/** The node that splits. */
	public final HiViewObject node;

	/** The number of unconnected groups its members fall into. */
	public final int groupCount;

	public SplitInfo(HiViewObject node, int groupCount) {
		this.node = node;
		this.groupCount = groupCount;
	}
}
