/*
 * Carries one browser navigation as four immutable parts plus the EventObject source: focus,
 * selection, supplement and origin. The many getters are aliases over these parts, and those typed
 * as HiViewObject pass the raw value through item(), so a focus that is no model item still
 * reaches callers of getFocusObject while getFocus gives null for it. withSource copies every part
 * onto a new source, which is how the same navigation is sent again by another sender.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.EventObject;

/**
 * A navigation in the browser, broadcast to the windowlets of a region: the item now in focus,
 * an item selected with it (e.g. the other end of a dependency), a supplement that the sending
 * view attaches (a scope, a metric, a graph source) and the event this one was derived from.
 */
public class BrowserEvent extends EventObject {

	/**
	 * Fixed serialization version, needed because EventObject is serializable; the four parts are
	 * plain Objects, so serializing an event also needs them to be serializable.
	 */
	private static final long serialVersionUID = 1L;

	private final Object focus;

	private final Object selection;

	private final Object supplement;

	private final Object origin;

	public BrowserEvent(Object source, Object focus) {
		this(source, focus, null, null, null);
	}

	public BrowserEvent(Object source, Object focus, Object selection, Object supplement) {
		this(source, focus, selection, supplement, null);
	}

	/**
	 * Every shorter constructor ends here, and any part it leaves out is stored as null.
	 */
	public BrowserEvent(Object source, Object focus, Object selection, Object supplement, Object origin) {
		super(source);
		this.focus = focus;
		this.selection = selection;
		this.supplement = supplement;
		this.origin = origin;
	}

	/**
	 * Narrows a stored part to a model item: an instance of HiViewObject comes back cast, and
	 * anything else, null included, gives null.
	 */
	private static HiViewObject item(Object o) {
		return o instanceof HiViewObject ? (HiViewObject) o : null;
	}

	/** The object in focus, whatever its kind (an item, a diagram, a cell). */
	public Object getFocusObject() {
		return focus;
	}

	/** The item in focus, or null when the focus is no model item. */
	public HiViewObject getFocus() {
		return item(focus);
	}

	/** Same as {@link #getFocus()}. */
	public HiViewObject getNode() {
		return getFocus();
	}

	/** Same as {@link #getFocus()}. */
	public HiViewObject getFirstNode() {
		return getFocus();
	}

	/** Same as {@link #getFocus()}. */
	public HiViewObject getObject() {
		return getFocus();
	}

	/** Same as {@link #getFocus()}. */
	public HiViewObject getItem() {
		return getFocus();
	}

	/** Same as {@link #getFocusObject()}. */
	public Object getTarget() {
		return focus;
	}

	/** Same as {@link #getFocusObject()}: what the event is about (an item, a dependency pair...). */
	public Object getSubject() {
		return focus;
	}

	/** The item selected with the focus, or null. */
	public HiViewObject getSelection() {
		return item(selection);
	}

	/** Same as {@link #getSelection()}. */
	public HiViewObject getSecondNode() {
		return getSelection();
	}

	/** What the sending view attached to the event, or null. */
	public Object getSupplement() {
		return supplement;
	}

	/** Same as {@link #getSupplement()}. */
	public Object getDetail() {
		return supplement;
	}

	/** Same as {@link #getSupplement()}. */
	public Object getPayload() {
		return supplement;
	}

	/** The event this one was derived from, or null. */
	public Object getOrigin() {
		return origin;
	}

	/** The same navigation sent by another source (e.g. the history, when going back). */
	public BrowserEvent withSource(Object newSource) {
		// All four parts are kept as they are, origin included; only the source changes.
		return new BrowserEvent(newSource, focus, selection, supplement, origin);
	}

	@Override
	public String toString() {
		// Neither the source nor the origin is part of this text.
		return "BrowserEvent[focus=" + focus + ", selection=" + selection + ", supplement=" + supplement + "]";
	}
}
