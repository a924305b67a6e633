/*
 * A view context made from settings or from a bare model, with a lookup of model nodes by key.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbModel;
import com.miretra.foundation.xb.XbSettings;

/**
 * A view tree built by a composition view over a model.
 */
public class HiView extends HiViewContext {

	public HiView(XbSettings model, Object owner) {
		// The owner also becomes the factory when it is a ViewFactory; the view root stays null.
		super(model, owner, owner instanceof ViewFactory ? (ViewFactory) owner : null, null);
	}

	/** A view over a model without settings of its own is shown with default settings over its graph. */
	public HiView(XbModel model, Object owner) {
		// A model that is not already settings is wrapped in new settings over its graph and
		// source.
		this(model instanceof XbSettings ? (XbSettings) model : new XbSettings(model.graph, model.source), owner);
	}

	/** The model node for the key (a graph node, say), or null. */
	public HiViewObject getNode(Object key) {
		return find(key);
	}
}
