/*
 * Base for item types: subclasses supply the id, label, separator text and a describe method.
 * getDescription joins the label and the description with a space.
 */
package com.miretra.foundation.hiView;

import com.miretra.util.base.Item;

/**
 * A type of item (a module, say) with its label and how its items are described.
 */
public abstract class ItemType {

	public abstract String getTypeId();

	public abstract String getTypeLabel();

	/** The text put between the parts of an item's name. */
	public abstract String getSeparatorText();

	public abstract void setSeparatorText(String text);

	/** A description of the item. */
	protected abstract String describe(Item item);

	/** The type label followed by the description of the item. */
	public String getDescription(Item item) {
		// For example, label "Module" and description "core" give "Module core".
		return getTypeLabel() + " " + describe(item);
	}
}
