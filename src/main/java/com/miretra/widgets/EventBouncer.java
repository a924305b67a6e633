/*
 * Debounces events by handing them to a DelayedRunner. bounce turns the listener into a runner
 * callback, and the runner decides timing and thread. Every call goes through the one runner made
 * in the constructor, whatever listener is passed.
 */
package com.miretra.widgets;

/**
 * Lets a burst of events through as one: each event handed in replaces the pending one, and only
 * the last event of a burst reaches the listener, once the given delay has passed quietly.
 */
public class EventBouncer {

	/** Receives the last event of a burst. */
	public interface Listener {
		void eventBounced(Object event);
	}

	private final DelayedRunner runner;

	/**
	 * @param delay quiet time in milliseconds that ends a burst
	 */
	public EventBouncer(int delay) {
		this.runner = new DelayedRunner(delay);
	}

	/**
	 * Hands in an event; the listener gets it unless another one comes within the delay.
	 *
	 * @param onEventThread whether the listener is called on the Swing event thread
	 */
	public void bounce(Object event, final Listener listener, boolean onEventThread) {
		// The callback forwards the object it receives to this call's listener.
		runner.schedule(event, new DelayedRunner.Callback() {
			public void execute(Object target) {
				listener.eventBounced(target);
			}
		}, onEventThread);
	}

}
