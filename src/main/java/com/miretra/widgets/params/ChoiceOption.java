/*
 * Turns a JDOM option element into a ChoiceItem, passing the key attribute parsed as an int and
 * the display attribute text.
 */
package com.miretra.widgets.params;

import com.miretra.widgets.properties.ChoiceItem;

import org.jdom2.Element;

/**
 * One option of a choice parameter, read from its {@code option} element: the integer {@code key}
 * attribute and the {@code display} text.
 */
public class ChoiceOption extends ChoiceItem {

	/** The key attribute must be an integer, else NumberFormatException is thrown. */
	public ChoiceOption(Element option) {
		// A missing key attribute gives null, which Integer.parseInt also rejects with
		// NumberFormatException.
		super(Integer.parseInt(option.getAttributeValue("key")), option.getAttributeValue("display"));
	}
}
