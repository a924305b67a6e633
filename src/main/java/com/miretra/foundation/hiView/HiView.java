package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbSettings;

/**
 * A view tree built by a composition view over a model.
 */
public class HiView extends View {

	public HiView(XbSettings model, Object owner) {
		super(model, owner);
	}

	/** The model node for the key (a graph node, say), or null. */
	public HiViewObject getNode(Object key) {
		return find(key);
	}
}
