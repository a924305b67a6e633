/*
 * Declares the one call a windowlet uses to set its host's title.
 */
package com.miretra.widgets.windowing;

/**
 * What shows a windowlet: it takes the windowlet's title.
 */
public interface WindowletHost {

	void setTitle(String title);
}
