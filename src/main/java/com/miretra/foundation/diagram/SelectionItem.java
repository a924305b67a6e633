/*
 * A selectable diagram item that exposes the object it shows as an untyped user object.
 */
package com.miretra.foundation.diagram;

/**
 * An item that can be selected in a diagram; it carries the object it shows.
 */
public interface SelectionItem {

	Object getUserObject();
}
