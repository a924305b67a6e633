/*
 * Declares one callback taking the property whose value changed and the value it had before.
 */
package com.miretra.widgets.properties;

/**
 * Told when the value of a property in a property table changes.
 */
public interface PropertyListener {

	void propertyChanged(Property property, Object oldValue);

}
