/*
 * A View base for browser windows that exposes the view root as the design root and offers a
 * one-argument node lookup.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbSettings;

/**
 * A model view as the browser windows see it: its root and node lookup.
 */
public abstract class ModelContext extends View {

	protected ModelContext(XbSettings model, Object owner) {
		super(model, owner);
	}

	/** The root of the design tree: the root of the view. */
	public HiViewObject getDesignRoot() {
		return root;
	}

	public HiViewObject findNode(Object key) {
		// Forwards with false as the second argument.
		return findNode(key, false);
	}
}
