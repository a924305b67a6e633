/*
 * Declares what a windowlet frame needs from its content: the component to show, a title and an id
 * callback.
 */
package com.miretra.widgets.windowlet;

import java.awt.Component;

/**
 * A piece of content shown in a windowlet frame.
 */
public interface Windowlet {

	Component getComponent();

	/**
	 * The title shown above the content.
	 */
	String getTitle();

	/**
	 * Called by the frame holding this windowlet with the frame's id.
	 */
	void setFrameId(String id);
}
