/*
 * Has a single abstract method, so a lambda can supply a component's status text.
 */
package com.miretra.widgets.actions;

import javax.swing.JComponent;

/**
 * An action handler that can say what state it is in for the component (button, menu item) that
 * shows its action; null when it has nothing to say.
 */
public interface ComponentStatus {

	String getStatus(JComponent component);
}
