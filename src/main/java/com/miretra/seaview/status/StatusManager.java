/*
 * Keeps one current message, never null, and a list of listeners that are told of every change in
 * the order they were added.
 */
package com.miretra.seaview.status;

import com.miretra.seaview.browser.interaces.StatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current status message of a browser window and tells the status listeners when it
 * changes or is cleared. With no message set, the current one is the blank default message, whose
 * help key leads to the default help topic.
 */
public class StatusManager {

	/** Shown when no message is set: a single space keeps the status line's height. */
	public static final StatusMessage DEFAULT = new StatusMessage(" ", "Default");

	private final List<StatusListener> listeners = new ArrayList<StatusListener>();

	private StatusMessage current = DEFAULT;

	public void addStatusListener(StatusListener l) {
		listeners.add(l);
	}

	public StatusMessage getCurrent() {
		return current;
	}

	public void setStatus(StatusMessage message) {
		current = message == null ? DEFAULT : message;
		// Listeners are called on a copy of the list, so one that adds a listener while being told
		// does not break the loop; the new listener hears only later changes.
		for (StatusListener l : new ArrayList<StatusListener>(listeners))
			l.onStatusChanged(current);
	}

	public void clearStatus() {
		StatusMessage was = current;
		// Listeners get the message that was cleared, not the default now current; clearing when
		// nothing was set passes them DEFAULT itself.
		current = DEFAULT;
		for (StatusListener l : new ArrayList<StatusListener>(listeners))
			l.onStatusCleared(was);
	}
}
