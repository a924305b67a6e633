/*
 * Receives values a root ActionButtonGroup selects, other than ActionHandler values.
 */
package com.miretra.widgets.actions;

public interface SelectionListener {

	public abstract void onSelect(Object obj);
}
