/*
 * Carries one navigation between windowlets as an immutable event: the primary target, an optional
 * other end, an attached item and a history flag, all fixed at construction. The node getters
 * narrow the untyped targets to model nodes and return null for anything else, so a primary that
 * is not a model node gives a non-null getPrimary but a null getPrimaryNode.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.ModelNode;

import java.util.EventObject;

/**
 * A navigation between the windowlets of the composition views: the primary node (the item
 * navigated to), an optional secondary node (the other end of a dependency), an item the
 * sender attaches (a dependency, a breakout, a selection) and whether the navigation is to be
 * recorded in the history.
 */
public class NavigationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object primary;

	private final Object secondary;

	private final Object item;

	private final boolean recorded;

	/**
	 * Shortest form: no other end, no item, and the navigation is recorded in the history.
	 */
	public NavigationEvent(Object source, Object primary) {
		this(source, primary, null, null, true);
	}

	public NavigationEvent(Object source, Object primary, Object secondary, Object item) {
		this(source, primary, secondary, item, true);
	}

	/**
	 * The only constructor that stores the fields; the other two pass recorded as true, so only
	 * this one can build an event that is kept out of the history.
	 */
	public NavigationEvent(Object source, Object primary, Object secondary, Object item, boolean recorded) {
		super(source);
		this.primary = primary;
		this.secondary = secondary;
		this.item = item;
		this.recorded = recorded;
	}

	/** The item navigated to, as a model node; null when it is none (see {@link #getPrimary()}). */
	public ModelNode getPrimaryNode() {
		return primary instanceof ModelNode ? (ModelNode) primary : null;
	}

	/** The other end, as a model node; null when it is none (see {@link #getSecondary()}). */
	public ModelNode getSecondaryNode() {
		return secondary instanceof ModelNode ? (ModelNode) secondary : null;
	}

	/** What was navigated to, whatever it is. */
	public Object getPrimary() {
		return primary;
	}

	/** The other end, whatever it is. */
	public Object getSecondary() {
		return secondary;
	}

	/** The primary node as a model node, or null when it is none. */
	public ModelNode getNode() {
		// Same test as getPrimaryNode, so the two always return the same node.
		return primary instanceof ModelNode ? (ModelNode) primary : null;
	}

	/** What the sender attached, or null. */
	public Object getItem() {
		return item;
	}

	/** Same as {@link #getItem()}. */
	public Object getPayload() {
		return item;
	}

	/** Whether the navigation is recorded in the history (back/forward). */
	public boolean isRecorded() {
		return recorded;
	}
}
