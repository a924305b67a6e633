/*
 * Relays layering events. It keeps the layering system a view works on and, being a listener
 * itself, forwards each onChange call to its own registered listeners.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the layering system a view works on, listens to it, and passes each event the system
 * applied on to the controller's own listeners.
 */
public abstract class LayeringController implements LayeringListener {

	protected LayeringSystem system = null;
	/**
	 * Each listener is held once, by equals.
	 */
	private final List<LayeringListener> listeners = new ArrayList<LayeringListener>();

	public void setSystem(LayeringSystem system) {
		this.system = system;
	}

	public LayeringSystem getSystem() {
		return system;
	}

	public void addLayeringListener(LayeringListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeLayeringListener(LayeringListener l) {
		listeners.remove(l);
	}

	/**
	 * Passes the event on to the listeners of this controller.
	 */
	@java.lang.Override
	public void onChange(LayeringEvent event) {
		// Iterates over a copy, so listeners may register or unregister during notification
		// without disturbing the loop.
		for (LayeringListener l : new ArrayList<LayeringListener>(listeners))
			l.onChange(event);
	}
}
