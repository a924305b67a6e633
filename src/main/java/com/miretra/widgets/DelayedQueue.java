/*
 * Lets callers post plain objects with a Listener. Each post wraps the listener in a
 * DelayedRunner.Callback, and timing and thread choice stay with the runner made in the
 * constructor.
 */
package com.miretra.widgets;

/**
 * Passes on only the last of a quick series of posted objects: a posted object replaces the
 * pending one, and reaches its listener when the delay has passed with no newer post.
 */
public class DelayedQueue {

	/** Processes the last object posted. */
	public interface Listener {
		void process(Object obj);
	}

	private final DelayedRunner runner;

	/**
	 * @param delay milliseconds to wait for a newer post
	 */
	public DelayedQueue(int delay) {
		this.runner = new DelayedRunner(delay);
	}

	/**
	 * @param onEventThread whether the listener is called on the Swing event thread
	 */
	public void post(Object obj, final Listener listener, boolean onEventThread) {
		// The callback only forwards the object it is given to the listener passed in with this
		// post.
		runner.schedule(obj, new DelayedRunner.Callback() {
			public void execute(Object target) {
				listener.process(target);
			}
		}, onEventThread);
	}

}
