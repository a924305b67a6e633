/*
 * Carries only its source, the object whose state changed.
 */
package com.miretra.util.events;

import java.util.EventObject;

/**
 * Tells that the state of something (e.g. the open project) has changed.
 */
public class StateEvent extends EventObject {

	public StateEvent(Object source) {
		super(source);
	}
}
