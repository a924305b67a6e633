/*
 * A static holder for one ActionHandler, shared by every caller. setCurrent overwrites it and
 * current returns whatever was set last, so a handler set for one group stays in place for the
 * next until it is replaced.
 */
package com.miretra.widgets.actions;

/**
 * Holds the handler that actions added to button groups are attached to: code building a group
 * of buttons sets it first.
 */
public final class HandlerSource {

	private static ActionHandler current;

	private HandlerSource() {
	}

	/** The handler set last; null when none was set. */
	public static ActionHandler current() {
		return current;
	}

	public static void setCurrent(ActionHandler handler) {
		current = handler;
	}

}
