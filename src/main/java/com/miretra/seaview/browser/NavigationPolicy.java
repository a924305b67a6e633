/*
 * Declares the per-windowlet rules that a region's navigation consults for starting, broadcasting,
 * recording and going up; the interface holds no state, and each implementation decides.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.ModelContext;

/**
 * How a navigating windowlet takes part in the navigation of its region: the event it starts
 * with, what it broadcasts and records in the history for an event it receives, and whether it
 * can go up from (or hand to an external viewer) the item of an event.
 */
public interface NavigationPolicy {

	/** The event the windowlet starts with for a model, or null for none. */
	NavigationEvent getStandardInitialEventFor(ModelContext context);

	/** The event to broadcast when the windowlet receives one, given the current event. */
	NavigationEvent getEventToBroadcast(NavigationEvent inbound, NavigationEvent current);

	/** The event to record in the history, or null to record none. */
	NavigationEvent getEventToPush(NavigationEvent inbound, NavigationEvent current);

	/**
	 * Tells whether goUpFrom can act on the item of this event.
	 */
	boolean canGoUpFrom(NavigationEvent event);

	/**
	 * Carries out the upward move that canGoUpFrom reports as possible for the same event.
	 */
	void goUpFrom(NavigationEvent event);

	/** Whether the item of the event can be shown in an external viewer (e.g. its source). */
	boolean canPerformExternal(NavigationEvent event);

}
