/*
 * Callback with one method, which receives the StateEvent.
 */
package com.miretra.util.events;

/**
 * Told when a state changes.
 */
public interface StateListener {

	void stateChanged(StateEvent event);
}
