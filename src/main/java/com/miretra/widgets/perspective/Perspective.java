/*
 * Holds nothing but a name, which implementations supply through getName.
 */
package com.miretra.widgets.perspective;

/**
 * A named arrangement of the views of the browser, which project listeners are told of when it
 * changes.
 */
public interface Perspective {

	String getName();
}
