/*
 * The table model calls this back after a property has accepted a user edit and stored it.
 */
package com.miretra.widgets.proptable;

/**
 * Told when the user changes the value of a property in a {@link PropertyTableModel}.
 */
public interface PropertyListener {

	void propertyChanged(Property property, Object value);
}
