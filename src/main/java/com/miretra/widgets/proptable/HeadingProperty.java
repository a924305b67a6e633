/*
 * A property row that only heads a group: it has a name, and the table never opens its value cell
 * because isEditable always returns false.
 */
package com.miretra.widgets.proptable;

/**
 * A heading row that groups the properties below it; it cannot be edited.
 */
public class HeadingProperty extends Property {

	public HeadingProperty(String name) {
		super(name);
	}

	@Override
	public boolean isEditable() {
		return false;
	}
}
