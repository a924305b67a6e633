/*
 * Reads a RestructuringSystem from the element once and answers from its single history: the local
 * and published lists are built from the same history as a new ActionList on each call, and the
 * published list holds actions only when there are actions and the history is shared.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.restructuring.model.RestructuringSystem;

import org.jdom2.Element;

/**
 * The actions of a depot as a build sees them: the local list, and the same list as published
 * when it is shared.
 */
public class ActionSet {

	private final RestructuringSystem system;

	public ActionSet(Element e) {
		system = new RestructuringSystem(e);
	}

	public boolean hasLocalActions() {
		return system.hasActions();
	}

	public ActionList getLocalActions() {
		return new ActionList(system.getHistory());
	}

	public boolean hasPublishedActions() {
		return system.hasActions() && system.getHistory().isShared();
	}

	/** The published (shared) actions; empty when the list is not shared. */
	public ActionList getPublishedActions() {
		return hasPublishedActions() ? new ActionList(system.getHistory()) : new ActionList();
	}
}
