/*
 * A text row whose editability is fixed when it is built: isEditable returns the constructor's
 * flag for the row's whole life.
 */
package com.miretra.widgets.proptable;

/**
 * A property holding text; the flag given says whether the user may edit it.
 */
public class TextProperty extends Property {

	private final boolean enabled;

	public TextProperty(String name, boolean enabled) {
		super(name);
		this.enabled = enabled;
	}

	@Override
	public boolean isEditable() {
		return enabled;
	}
}
