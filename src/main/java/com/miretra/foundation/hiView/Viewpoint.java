package com.miretra.foundation.hiView;

import java.util.Collection;

/**
 * A view as a search sees it.
 */
public class Viewpoint {

	/** The view searched. */
	public final HiViewContext hierarchy;

	public Viewpoint(HiViewContext hierarchy) {
		this.hierarchy = hierarchy;
	}

	/** The nodes of the view. */
	public Collection<HiViewObject> getNodes() {
		return hierarchy.getNodes();
	}
}
