/*
 * A read-only view of an item's list position and its parent count.
 */
package com.miretra.foundation.elements;

/**
 * An element of a list of items: its position in the list and the number of parents it has.
 */
public interface Element {

	int getIndex();

	int getParentCount();
}
