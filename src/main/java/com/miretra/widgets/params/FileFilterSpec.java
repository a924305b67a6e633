/*
 * Adapts a JDOM 2 filter element to an ExtensionFileFilter that takes the older org.jdom element
 * type. It copies the element name and the two filter attributes onto a new element of that type.
 */
package com.miretra.widgets.params;

import com.miretra.widgets.properties.ExtensionFileFilter;

import org.jdom2.Element;

/**
 * The file filter of a file parameter, read from its {@code filter} element: the
 * {@code description} and {@code ends-with} attributes.
 */
public class FileFilterSpec extends ExtensionFileFilter {

	public FileFilterSpec(Element filter) {
		super(attributesOf(filter));
	}

	/** The filter's two attributes, on the element kind the base filter reads. */
	private static org.jdom.Element attributesOf(Element filter) {
		org.jdom.Element copy = new org.jdom.Element(filter.getName());
		for (String name : new String[] { "description", "ends-with" }) {
			String value = filter.getAttributeValue(name);
			// Absent attributes are left off the copy rather than set to null.
			if (value != null) {
				copy.setAttribute(name, value);
			}
		}
		return copy;
	}
}
