/*
 * Callback that the table model invokes after applying a new value, passing the property and its
 * previous value.
 */
package com.miretra.widgets.properties;

public interface PropertyChangeListener
{

	public void valueChanged(Property property, Object oldValue);
}
