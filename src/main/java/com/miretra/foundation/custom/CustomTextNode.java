/*
 * A one-method interface for nodes that carry a text to display.
 */
package com.miretra.foundation.custom;

/**
 * A node shown with a text of its own instead of a name.
 */
public interface CustomTextNode {

	String getCustomText();
}
