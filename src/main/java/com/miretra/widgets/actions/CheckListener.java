/*
 * Callback that a CheckAction invokes with itself and its new checked state.
 */
package com.miretra.widgets.actions;

import javax.swing.Action;

/**
 * Told when a {@link CheckAction} is checked or unchecked.
 */
public interface CheckListener {

	void onToggle(Action action, boolean value);

}
