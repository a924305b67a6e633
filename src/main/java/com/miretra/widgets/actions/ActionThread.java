/*
 * A daemon thread that performs one action with a synthetic ActionEvent. Call start to run the
 * action on this thread; calling run directly performs it on the calling thread.
 */
package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Runs an action off the event thread, as if the given component had fired it.
 */
public class ActionThread extends Thread {

	private final Object source;

	private final Action action;

	public ActionThread(Object source, Action action) {
		super("action " + action.getValue(Action.NAME));
		this.source = source;
		this.action = action;
		// Daemon, so an action that is still running does not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		// The event's source is the given object and its command is the action's name, or "null"
		// when the action has none.
		action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
	}

}
