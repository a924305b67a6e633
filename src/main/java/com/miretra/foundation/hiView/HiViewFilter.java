package com.miretra.foundation.hiView;

import java.util.List;

/**
 * Picks model nodes from a tree.
 */
public interface HiViewFilter {

	/** The nodes at and below the given node that pass the filter. */
	List<HiViewObject> apply(HiViewObject root);
}
