/*
 * Marks a displayed model element that can report whether it is visible.
 */
package com.miretra.foundation.hiView;

/**
 * An element of a displayed model; every model node ({@link HiViewObject}) is one.
 */
public interface ViewElement {

	boolean isVisible();
}
