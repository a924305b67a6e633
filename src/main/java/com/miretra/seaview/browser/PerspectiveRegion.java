/*
 * Joins the frame layout and controller wiring of RegionalViewConfig with the WindowletRegion type
 * and adds no behaviour of its own.
 */
package com.miretra.seaview.browser;

import com.miretra.widgets.windowlet.WindowletFactory;
import com.miretra.widgets.windowlet.WindowletParent;
import com.miretra.widgets.windowlet.WindowletRegion;

import org.jdom2.Element;

/**
 * A perspective of a perspective windowlet: the frame layout of its {@code perspective} element,
 * driven by the regional controller its windowlets share (see {@link RegionalViewConfig}).
 */
public class PerspectiveRegion extends RegionalViewConfig implements WindowletRegion {

	/**
	 * Every argument goes straight to the superclass; the regional controller passed here is the
	 * one the perspective's windowlets share.
	 */
	public PerspectiveRegion(Element config, WindowletParent parent, WindowletFactory factory,
			RegionalController regionalController) {
		super(config, parent, factory, regionalController);
	}
}
