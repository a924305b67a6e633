/*
 * The common type of everything a frame layout can hold: it supplies the component to place and
 * says whether its holder should border it.
 */
package com.miretra.widgets.frames;

import java.awt.Component;

/**
 * A part of a frame layout: something that hands out the component it is shown by.
 */
public interface FrameItem {

	Component getComponent();

	/**
	 * Whether a containing frame should draw a line border around this item.
	 */
	boolean isBordered();
}
