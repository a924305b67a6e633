/*
 * Gives back the view layer an element is shown in.
 */
package com.miretra.widgets.layering;

/**
 * An element a layering view shows in one of its layers.
 */
public interface LayeringElement {

	LayeringLayer getLayer();
}
