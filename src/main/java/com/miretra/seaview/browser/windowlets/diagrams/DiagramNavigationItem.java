/*
 * An event for navigating to a diagram, with an optional array of items picked in it kept
 * alongside.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.Navigable;

/**
 * A navigation to a diagram, with the items picked in it: the views of the region show the diagram
 * (and its items) unless they are its source.
 */
public class DiagramNavigationItem extends BrowserEvent implements Navigable {

	private final LayeringElement[] path;

	/** A navigation to the diagram (null for none) with nothing picked in it. */
	public DiagramNavigationItem(Object source, RuntimeDiagram diagram) {
		this(source, diagram, null);
	}

	/**
	 * @param path the items picked in the diagram, or null for none
	 */
	public DiagramNavigationItem(Object source, RuntimeDiagram diagram, LayeringElement[] path) {
		// The path goes to the event and is also kept here; the array is held as given, so later
		// changes to it show through getPath.
		super(source, diagram, path, null);
		this.path = path;
	}

	/** The diagram navigated to, or null for none. */
	public RuntimeDiagram getDiagram() {
		// Casts the event's focus object, so it relies on that focus being the diagram given to
		// the constructor.
		return (RuntimeDiagram) getFocusObject();
	}

	/** The items picked in the diagram, or null for none. */
	public LayeringElement[] getPath() {
		return path;
	}
}
